import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class thread_recording extends Thread
{
	private FrontEndGTC _fe;
	private recorder _r;
	private short[] _s;
	private int _SIZEB;
	private boolean _st;
	private DVQlib _dvqc;
	private int _nbytes_dvq;
	private FileOutputStream _f;
	private DataOutputStream _d;
	RecoFrontEndsimpleJApplet _mainclass;
	int _count_volume;
	float _m_c0;


public thread_recording (DataOutputStream dout, RecoFrontEndsimpleJApplet mainclass) throws Exception
{

	_fe = new FrontEndGTC (16000);
	_dvqc = new DVQlib (true);
	_r = new recorder (16000, _fe.get_fshift());
	_d = dout;
	_mainclass = mainclass;
	_count_volume = 0;
	_m_c0 = 0;
	_st = true;
	
	_SIZEB = _fe.get_fshift ();

	// Sized to one frame shift so each read feeds exactly one hop of new samples.
	_s = new short [_SIZEB];  // short storage

	
	_nbytes_dvq = _dvqc.get_nbytes (); 
}


public void terminate_thread () throws Exception
{
	// Clearing the flag first lets the loop exit after the current read.
	_st = false;  // stop thread
	_r.stopR ();
}

@Override
public void run ()
{
	_r.startR (); // Capturing sound from Microphone
  	
    	try
    	{
    	
		while (_r.isOpenR () && _st) 
    		{
    			_r.readR (_s, _SIZEB);
    			
			_fe.add_samples (_s); // Store 'short' data into float buffer inside the FrontEndGTC class.
    		
			float p[] = _fe.extract_params ();
			
			//----- Refresh volume colum ------------------------------------------------------
			refresh_volume_control (p[12]); // Refresh each 10 frames
			//---------------------------------------------------------------------------------
			
			//----- Add log(E) to p vector -----------------
			float p2[] = add_logE_p (p);
			//----------------------------------------------	
					
			//----- Ping compression  -----------------------
			
			_dvqc.add_frame_dvqcod (p2);
						
				
			if (_dvqc.is_ok_dvqcod ()) // A compressed block of the available frames is ready
			{
		
				// The length counts the one-byte packet ID plus the bitstream bytes.
				byte b[] = thread_client.integer_bigendian_to_byte_littleendian (1+_nbytes_dvq);
			
				_d.write (b);                            // Write packet length (little-endian)
			
				_d.writeByte (4);               // Packet ID = 4 (ping)

			
				byte bs[] = _dvqc.get_bitstream_dvqcod ();
			
				_d.write (bs, 0, _nbytes_dvq);          // Compressed bitstream
				
								
			}
			//------------------------------------------------
								
		}
	}
	catch (Exception e) {e.printStackTrace (); _r.stopR ();}

}

private float[] add_logE_p (float[] p)
{
	float[] p2 = new float [p.length + 1];
	
	System.arraycopy (p, 0, p2, 0, p.length);

	// Appends ten times the last parameter as an extra value, e.g. 2.5 gives 25.0; p must hold at
	// least one value.
	p2 [p.length] = p2[p.length - 1] * 10.0f;
	
	return p2;
}


//------- Refresh Volume colum --------------------------


private void refresh_volume_control (float c0)
{
	// The frame that triggers the refresh adds nothing, so the mean covers ten values but the
	// volume updates only every eleventh frame.
	if (_count_volume == 10) // Refresh mean c0 each 10 frames
	{					
		_m_c0 /= 10.0f;
		_mainclass.update_volume (_m_c0);	
		_m_c0 = 0;	
		_count_volume = 0;
	}
	else
	{
		_m_c0 += c0;
		_count_volume ++;
	}
}

//------------------------------------------------------
}
