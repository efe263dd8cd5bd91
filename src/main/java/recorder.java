/*
 * Captures signed 16-bit mono little-endian audio from the default input at the given rate and
 * hands it out as frames of shorts. The constructor opens the line and exits the Java VM if it
 * cannot. startR begins capture, readR fills one caller frame per call, and stopR stops and closes
 * the line; isOpenR reports whether the line is still open.
 */
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

public class recorder
{
	private TargetDataLine _line;
	private AudioInputStream _istream;
	private AudioFileFormat.Type _type;
	private int _maxsizeframe;
	private byte _b[];

	public recorder(int sampleRate,int maxsizeframe)
	{
		_maxsizeframe = maxsizeframe;
		//Audio format
		int nbits_sample=16;
		int nchannels=1;
		int nbytesblock=nchannels*nbits_sample/8;
		boolean endianness = false;
		AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,sampleRate,nbits_sample,nchannels,nbytesblock,sampleRate,endianness);
	    DataLine.Info info = new DataLine.Info(TargetDataLine.class,format);
		_line=null;
		//Open the default audio device and check it
		try
		{
			_line = (TargetDataLine)AudioSystem.getLine(info);
			_line.open(format);
		}
		catch(Exception e)
		{
		   	e.printStackTrace();
		   	System.exit(1);
		}
		_type = AudioFileFormat.Type.WAVE;
		_istream = new AudioInputStream(_line);
		// The buffer holds maxsizeframe samples at 2 bytes each, and every call converts all of
		// it, so the caller's array needs at least maxsizeframe elements and nsamples at most that
		// many.
		_b = new byte[_maxsizeframe*2];
	}
	//Start recording
	public void startR()
	{
		_line.start();
	}

	//Stop recording
	public void stopR()
	{
		_line.stop();
		_line.close();
	}

	public void readR(short[] samples,int nsamples)
	{

		try
		{
			//Samples that a stopped line does not give are silence, not the last frame's
			int nbytes = _istream.read(_b,0,2*nsamples);
			// Math.max turns a -1 end-of-stream result into 0, so the whole frame becomes zeros.
			Arrays.fill(_b,Math.max(nbytes,0),_b.length,(byte)0);
			byte_littleendian_to_short_bigendian(_b,samples);
		}
		catch(Exception e)
		{
				e.printStackTrace();
		}
	}

	//Return the state of the recording process
	public boolean isOpenR(){return _line.isOpen();}

	private void byte_littleendian_to_short_bigendian(byte b[],short s[])
	{
		int num;
		for(int i = 0;i<b.length-1;i = i + 2)
		{
			// Bytes 0x34 then 0x12 become the short 0x1234, with the second byte of each pair
			// taken as the high byte.
			num = b[i+1] & 0xff;
            num = num<<8 & 0xff00 | (b[i] & 0xff);
            s[i/2] = (short)num;
		}
	}
}
