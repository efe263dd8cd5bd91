import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

//Speech out through the sound card, web server and TTS service stand-ins
public class SpeechOutTest
{
    static HttpServer web;
    static File folder = new File("www"), speaker = new File("speaker.raw");
    static RecoFrontEndsimpleJApplet applet;

    @BeforeClass
    public static void start() throws Exception
    {
        folder.mkdirs();
        web = web_server.start(0, folder);
        applet = new AppletTest.page("sinte_service=http://localhost:"+web.getAddress().getPort()+"/sinte",
                                     "sinte_speaker=es").load();
    }

    @AfterClass
    public static void stop() {web.stop(0);}

    @Before
    public void silence() {speaker.delete();}

    //Waits for the players that UZSinte started
    static void wait_players() throws Exception
    {
        // Joins every player thread alive at this moment, so their writes are finished before any
        // file is read.
        for(Thread t : Thread.getAllStackTraces().keySet())
            if(t instanceof player) t.join();
    }

    //Bytes of speech in the newest WAV that the TTS service made
    static long spoken_bytes() throws Exception
    {
        File newest = null;
        // Using >= lets a later file in the listing win a tie, since modification times can be
        // coarse.
        for(File f : folder.listFiles((d, n) -> n.endsWith(".wav")))
            if(newest == null || f.lastModified() >= newest.lastModified()) newest = f;
        // Counts two bytes per frame, as for 16-bit mono audio.
        return AudioSystem.getAudioInputStream(newest).getFrameLength()*2;
    }

    @Test
    public void sintePlaysTheSpokenSentenceOnlyWithTtsOn() throws Exception
    {
        //The sentence reaches the service whole, '&' and accents included
        applet.UZSinte("sí & no, gracias", "");
        wait_players();
        // espeak-ng run directly on the same sentence gives the reference length; equal lengths
        // show the service received the sentence unaltered.
        new ProcessBuilder("espeak-ng", "-v", "es", "-w", "whole.wav", "sí & no, gracias").start().waitFor();
        assertEquals(AudioSystem.getAudioInputStream(new File("whole.wav")).getFrameLength()*2, spoken_bytes());
        assertEquals(spoken_bytes(), speaker.length());

        speaker.delete();
        // With TTS off, UZSinte plays nothing and speaker.raw is never created. TTS is switched
        // back on because the other tests share this applet.
        applet.set_tts_state(0);
        applet.UZSinte("otra vez", "");
        wait_players();
        applet.set_tts_state(1);
        assertFalse(speaker.exists());
    }

    @Test
    public void sinteStopCutsANonBlockingPlayShort() throws Exception
    {
        applet.UZSinte("esta es una frase larga que se corta antes de terminar de sonar", "");
        // Stopping right after the start lets the player see the stop flag before the long
        // sentence has been written out.
        applet.UZSinteStop();
        wait_players();
        assertTrue(speaker.length() < spoken_bytes());
    }

    @Test
    public void beepReachesTheSpeaker() throws Exception
    {
        // run() is called on this thread rather than started, so the file is complete when it is
        // read.
        new kbeep(1000,0.05f,8300f,0).run();
        byte[] b = Files.readAllBytes(speaker.toPath());
        assertEquals(1600, b.length);
        // Rebuilds the first 16-bit sample from its two bytes, low byte first.
        assertEquals(8300, (short)((b[1]<<8)|(b[0]&0xff)));
    }
}
