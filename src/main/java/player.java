/*
 * Plays the audio at a URL on a thread of its own, streaming it through a sound-card line in
 * chunks of 1024 frames. The caller shares a one-element array with it, and any nonzero value
 * there stops playback before the next chunk.
 */
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class player extends Thread {

	private String fileurl;
	private int[] stop;

	public player(String url, int[] stopflag)
	{
		fileurl = url;
		stop = stopflag;
	}

	//Metodo run: plays the audio file until its end or until stop[0] is 1
	public void run()
	{
		AudioInputStream ain = null;
		SourceDataLine auline = null;
		try
		{
			ain = AudioSystem.getAudioInputStream(new URL(fileurl));
			AudioFormat format = ain.getFormat();
			DataLine.Info info = new DataLine.Info(SourceDataLine.class,format);
			auline = (SourceDataLine)AudioSystem.getLine(info);
			auline.open(format);
			auline.start();
			byte[] abData = new byte[format.getFrameSize()*1024];
			int nbytes;
			while(stop[0] == 0 && (nbytes = ain.read(abData,0,abData.length)) > 0)
				auline.write(abData,0,nbytes);
			// Drain waits for the queued audio to finish, while flush on a stop discards it so the
			// sound cuts off at once.
			if(stop[0] == 0) auline.drain();
			else auline.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(auline != null) auline.close();
			try {if(ain != null) ain.close();}
			catch(Exception e) {}
		}
	}
}
