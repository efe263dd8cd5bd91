import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

//Recognition through the applet as it is joined, and the client's packet branches
public class RecognitionTest
{
    @Test
    public void aTurnGivesTheFirstAlternativeOfTheFirstGrammar() throws Exception
    {
        File folder = new File("www");
        folder.mkdirs();
        Files.writeString(new File(folder, "luz.jsgf").toPath(),
            "#JSGF V1.0; grammar luz; public <orden> = enciende la luz {ON} {LUZ 1} | apaga la luz {OFF};");
        Files.writeString(new File(folder, "puerta.jsgf").toPath(), "#JSGF V1.0; grammar puerta; public <p> = abre {A};");
        //The microphone says a tone for a second between silences
        byte[] mic = new byte[2*16000*3];
        // Samples 4800 to 20800, that is 0.3 s to 1.3 s at 16 kHz, hold the tone, and each 16-bit
        // sample is stored low byte first.
        for(int i = 16000*3/10; i < 16000*13/10; i++)
        {
            short s = (short)(8000*Math.sin(2*Math.PI*1000*i/16000));
            mic[2*i] = (byte)s;
            mic[2*i+1] = (byte)(s>>8);
        }
        Files.write(new File("mic.raw").toPath(), mic);
        HttpServer web = web_server.start(0, folder);
        // Port 0 lets the system pick a free port for each server.
        ServerSocket reco = reco_server.start(0);
        String base = "http://localhost:"+web.getAddress().getPort()+"/";
        AppletTest.page p = new AppletTest.page("host=localhost", "port="+reco.getLocalPort());
        RecoFrontEndsimpleJApplet applet = p.load();
        applet.UZStartApplet();
        // Both grammar URLs go in one string separated by ';'.
        applet.UZStartRecoGrammar(base+"luz.jsgf;"+base+"puerta.jsgf");
        // Waits for recopushini and recoend; recopushend comes only after UZStopApplet, hence the
        // second wait.
        p.await(2);
        applet.UZStopApplet();
        p.await(3);
        web.stop(0);
        reco.close();
        assertEquals(List.of("recopushini 0 null null", "recoend 0 enciende la luz ON LUZ 1 ",
                             "recopushend 0 enciende la luz ON LUZ 1 "), p.calls);
    }

    @Test
    public void theClientTakesEachPacketType() throws Exception
    {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AppletTest.page p = new AppletTest.page("host=localhost", "port="+server.getLocalPort());
        RecoFrontEndsimpleJApplet applet = p.load();
        applet.UZStartApplet();
        try(Socket sock = server.accept())
        {
            OutputStream out = sock.getOutputStream();
            // A 0x05 packet gives recoend with <TIMEOUT> and a 0x03 packet gives recoend with
            // <EMPTY>.
            reco_server.send(out, 0x05, null);
            reco_server.send(out, 0x03, null);
            //A packet that comes in two pieces is read whole
            ByteArrayOutputStream split = new ByteArrayOutputStream();
            reco_server.send(split, 0x16, "apaga la luz");
            // The first 9 bytes are the 4-byte length, the type byte and "apag"; the rest arrives
            // 200 ms later.
            out.write(split.toByteArray(), 0, 9);
            Thread.sleep(200);
            out.write(split.toByteArray(), 9, split.size()-9);
            //"OFF 2" coded two letters a character: 'O' = 79 = 3*25+4, 'F' = 70 = 2*25+20, '2' = 50 = 2*25+0
            reco_server.send(out, 0x02, "decucu ca");
            // Type 0x07 gives recoerror with code 5, then recopushend.
            reco_server.send(out, 0x07, null);
            p.await(6);
        }
        applet.UZStartApplet();
        try(Socket sock = server.accept())
        {
            // Type 0xC8 on the second connection gives recoerror with code 4, then recopushend.
            reco_server.send(sock.getOutputStream(), 0xC8, null);
            p.await(9);
        }
        //The server closing the connection ends the client
        applet.UZStartApplet();
        // A connection closed at once gives only recopushini and recopushend, with no error
        // callback.
        server.accept().close();
        p.await(11);
        server.close();
        assertEquals(List.of("recopushini 0 null null", "recoend 0 <> <TIMEOUT>", "recoend 0 <> <EMPTY>",
                             "recoend 0 apaga la luz OFF 2 ", "recoerror 5 apaga la luz OFF 2 ",
                             "recopushend 5 apaga la luz OFF 2 ", "recopushini 5 apaga la luz OFF 2 ",
                             "recoerror 4 apaga la luz OFF 2 ", "recopushend 4 apaga la luz OFF 2 ",
                             "recopushini 4 apaga la luz OFF 2 ", "recopushend 4 apaga la luz OFF 2 "), p.calls);
    }
}
