/*
 * Plays one short tone on the default audio output when it runs. The tone is a cosine of the given
 * frequency lasting time seconds with raw amplitude volume, either steady when effect is 0 or
 * rising in pitch otherwise. Every sample is built before a single write, then the line is drained
 * and closed.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class kbeep extends Thread {


	private int frequency;
	private float time;
	private float volume;
	private int effect;

	public kbeep(int lafreq, float tiempo,float kvolume,int efecto)
	{
		frequency = lafreq;
		time = tiempo;
		volume  = kvolume;
		effect = efecto;
	}

	//Metodo run
    public void run()
    {

	   int nbits_sample=16;
 	   int sampleRate = 16000;
	   int nchannels=1;
	   int nbytesblock=nchannels*nbits_sample/8;
	   boolean endianness = false;
	   // The last argument false means little-endian, and the frame is 2 bytes of signed 16-bit
	   // mono audio at 16 kHz.
	   AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,sampleRate,nbits_sample,nchannels,nbytesblock,sampleRate,endianness);

		//Open the deafult audio system and check it
		SourceDataLine auline=null;
	    DataLine.Info info = new DataLine.Info(SourceDataLine.class,format);
	   	try
		{
			auline = (SourceDataLine)AudioSystem.getLine(info);
			auline.open(format);
		}
		catch(LineUnavailableException e)
		{
			  e.printStackTrace();
		      return;
		}
		catch(Exception e)
		{
			  e.printStackTrace();
		      return;
		}
		FloatControl pan=null;
		if (auline.isControlSupported(FloatControl.Type.PAN)) {
		       pan = (FloatControl) auline.getControl(FloatControl.Type.PAN);
	    }

		auline.start();
   		// For example, 0.05 seconds at 16000 Hz gives 800 samples, which take 1600 bytes.
   		int nsamples = (int)(time*sampleRate);
		byte[] abData = new byte[2*nsamples];
    	short[] samples= new short[nsamples];
    	for(int i = 0;i<nsamples;i++)
   		{
   			// volume is the amplitude on the signed 16-bit scale, so it must stay at or below
   			// 32767, or the short cast wraps.
   			if(effect == 0)  samples[i] = (short)(volume*(float)Math.cos(2*Math.PI*frequency/sampleRate*i));
   			else
   				samples[i]= (short)(volume*(float)Math.cos(2*Math.PI*(frequency+300*i/nsamples)/sampleRate*i));
   			// The low byte is written first to match the little-endian format.
   			abData[2*i]   = (byte) (samples[i] & 0xff);
   	 		abData[2*i+1] = (byte)((samples[i]>>8) & 0xff);
  		}

		try
		{
			auline.write(abData, 0,2*nsamples);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		    return;
		}
		finally
		{
			  // drain blocks until the written audio has played, so run returns only after the
			  // tone ends.
			  auline.drain();
			  auline.close();
		}
		return;
	}
}
