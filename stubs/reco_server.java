// Stand-in for the recognition server: it recognises nothing. Argument: port. One client at a
// time. It keeps the first alternative of each grammar of a turn (0xC8 for a grammar with none);
// on a start packet it answers 0x00, decodes the pings with DVQlib and tells speech from silence by
// their log energy. After speech and half a second of silence it answers 0x01 and the first
// alternative of the first grammar (0x16 its words, 0x02 its tags as they came coded, or 0x03 with
// no tag); after three seconds with no speech, 0x01 and 0x05.
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class reco_server
{
    static final float SPEECH_LOGE = 12;
    static final int END_SILENCE_FRAMES = 50, NO_SPEECH_FRAMES = 300;

    List<String[]> alternatives = new ArrayList<String[]>();
    DVQlib dec;
    int frames, silence;
    boolean speech;

    //Accepts clients, one at a time, in a thread of its own
    public static ServerSocket start(int port) throws IOException
    {
        final ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while(!server.isClosed())
            {
                try(Socket sock = server.accept())
                {
                    new reco_server().serve(new DataInputStream(sock.getInputStream()), sock.getOutputStream());
                }
                catch(EOFException e) {}
                catch(IOException e) {if(!server.isClosed()) e.printStackTrace();}
            }
        }).start();
        return server;
    }

    void serve(DataInputStream in, OutputStream out) throws IOException
    {
        byte hdr[] = new byte[4];
        while(true)
        {
            in.readFully(hdr);
            byte packet[] = new byte[thread_client.byte_littleendian_to_integer_bigendian(hdr)];
            in.readFully(packet);
            switch(packet[0])
            {
                case 0:
                    String grammar = new String(packet, 1, packet.length-2, StandardCharsets.ISO_8859_1);
                    String[] alt = first_alternative(grammar);
                    if(alt == null) send(out, 0xC8, null);
                    else alternatives.add(alt);
                break;
                case 1:
                    send(out, 0x00, null);
                    dec = new DVQlib(false);
                    frames = silence = 0;
                    speech = false;
                break;
                case 4:
                    if(dec == null) break;
                    dec.add_bitstream_dvqdec(Arrays.copyOfRange(packet, 1, packet.length));
                    while(dec != null && !dec.is_empty_dvqdec()) listen(dec.get_frame_dvqdec(), out);
                break;
            }
        }
    }

    //Takes one decoded frame: its last value is the log energy
    void listen(float[] frame, OutputStream out) throws IOException
    {
        frames++;
        if(frame[frame.length-1] > SPEECH_LOGE) {speech = true; silence = 0;}
        else silence++;
        if(speech && silence == END_SILENCE_FRAMES)
        {
            send(out, 0x01, null);
            String[] alt = alternatives.isEmpty() ? null : alternatives.get(0);
            send(out, 0x16, alt == null ? "" : alt[0]);
            if(alt == null || alt[1].isEmpty()) send(out, 0x03, null);
            else send(out, 0x02, alt[1]);
        }
        else if(!speech && frames == NO_SPEECH_FRAMES)
        {
            send(out, 0x01, null);
            send(out, 0x05, null);
        }
        else return;
        dec = null;
        alternatives.clear();
    }

    //Words and tags of the first alternative of a rule "... = a {TAG} | b ...;", or null
    static String[] first_alternative(String grammar)
    {
        int eq = grammar.indexOf('='), end = grammar.indexOf(';', eq+1);
        if(eq < 0 || end < 0) return null;
        String body = grammar.substring(eq+1, end);
        if(body.trim().isEmpty()) return null;
        String alt = body.split("\\|")[0];
        String tags = "";
        Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(alt);
        while(m.find()) tags = (tags+" "+m.group(1)).trim();
        return new String[] {alt.replaceAll("\\{[^}]*\\}", " ").trim().replaceAll("\\s+", " "), tags};
    }

    //A packet: length, type and a text that the client reads back as new String(packet,1,nbytes-3)
    public static void send(OutputStream out, int type, String text) throws IOException
    {
        byte[] t = text == null ? new byte[0] : (text+"\0\0").getBytes();
        byte[] p = new byte[5+t.length];
        System.arraycopy(thread_client.integer_bigendian_to_byte_littleendian(1+t.length), 0, p, 0, 4);
        p[4] = (byte)type;
        System.arraycopy(t, 0, p, 5, t.length);
        out.write(p);
        out.flush();
    }

    public static void main(String[] args) throws Exception
    {
        start(Integer.parseInt(args[0]));
    }
}
