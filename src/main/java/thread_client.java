import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class thread_client extends Thread
{
	private boolean _stclient;
	private Socket _sock;
	private DataInputStream _dataInput;
	private DataOutputStream _dataOutput;
    private thread_recording _thr_rec;
    RecoFrontEndsimpleJApplet _mainclass;
    String _sgrammar;
	//Class constructor
	public thread_client(RecoFrontEndsimpleJApplet mainclass) throws Exception
	{
        _mainclass = mainclass;
    	//Initialize and start the client
		String ip = _mainclass.getParameter("host");
		String port = _mainclass.getParameter("port");
		int iport = Integer.parseInt(port);
		_sock = new Socket(ip,iport);
		_dataInput = new DataInputStream(_sock.getInputStream());
		_dataOutput = new DataOutputStream(_sock.getOutputStream());
		_stclient = true;

        //Grammar buffer
        _sgrammar = null;

        //Beep on/off state
        _mainclass._beepactive = 1;

        //Recording thread reference
        _thr_rec = null;
	}
	
	public void run()
	{
		byte hdr[] = new byte [4];
		byte packet[] = new byte [4096];

        //Initialize the thr_rec to NULL
		_thr_rec = null;

        //Call the initialization functions

        _mainclass.call_javascript_function("recopushini");
        while(_stclient == true)
		{
			try
			{
				//Both reads wait for all their bytes; end of stream throws and stops the client
				_dataInput.readFully(hdr,0,4);
				//Convert size header from litle to big endian and read the packet
				int nbytes = byte_littleendian_to_integer_bigendian(hdr);
				_dataInput.readFully(packet,0,nbytes);
                byte packetType = packet[0];

				switch(packetType)
				{
					//Ini error system
					case (byte)0xC8:
                        _mainclass.UZerrorcode = 4;
                        _mainclass.UZerrorstr = "(Malformed grammar)";
                        _mainclass.call_javascript_function("recoerror");
                        this.terminate_thread();
                        _mainclass.stop_client();
                    break;
					//Ini packet
					case 0x00:
                            _thr_rec = new thread_recording(_dataOutput,_mainclass);
                            _thr_rec.start();
                        //Beep reco start
                        if(_mainclass._beepactive == 1)
                        {
                            new kbeep(1000,0.05f,8300f,0).run();
                        }
                        //Button color reset
                        set_button_color(_mainclass._buttoncolorini);
                        //ASR Results variables reset
                        _mainclass.UZresults = "<>";
                        _mainclass.UZtags = "<>";
					break;
					case 0x04:
					break;
					//End reco packet
					case 0x01:
                            //Our applet button comes back to origianl status
                            _mainclass.update_button_color(Color.ORANGE);
                            //Recording stops (flag to terminate its thread)
                            _thr_rec.terminate_thread();
                            _thr_rec=null;
                        //Beep reco ends
                        if(_mainclass._beepactive == 1)
                        {
                            new kbeep(500,0.05f,8300f,1).run();
                        }
                    break;
                    //Ini no speech packet
                    case 0x05:
						_mainclass.UZresults = "<>";
						_mainclass.UZtags = "<TIMEOUT>";
						//call reco end on javascript
						_mainclass.call_javascript_function("recoend");
					break;
					//Ini empty reco packet
                    case 0x03:
                        _mainclass.UZresults = "<>";
                        _mainclass.UZtags = "<EMPTY>";
						//call reco end on javascript
						_mainclass.call_javascript_function("recoend");
                    break;
                    case 0x16:
						if(nbytes > 4) _mainclass.UZresults = new String(packet,1,nbytes-3);
					break;
					case 0x02:
						if(nbytes > 4)
						{
							String str = new String(packet,1,nbytes-3);
							//decode tags grammar
							_mainclass.UZtags = decode_all_tags (str);
						}
						
						//call reco end on javascript
						_mainclass.call_javascript_function("recoend");
					break;
					default:
						//call reco error on javascript
                        _mainclass.UZerrorcode = 5;
                        _mainclass.UZerrorstr = "(Unkwnown packet)";
                        _mainclass.call_javascript_function("recoerror");
                        this.terminate_thread();
                        _mainclass.stop_client();
					break;
						
				}
			}
			catch(Exception e)
			{
                if(_stclient==true)
                {
                    //If the thread was not signaled to finish
                    this.terminate_thread();
                    _mainclass.stop_client();
                }
			}
		}
		//call termination on javascript
        _mainclass.call_javascript_function("recopushend");
    }

	//Function to set the terminate the thread  from other thread or class
	public void terminate_thread()
	{
		_stclient = false;
		try
		{
            _sock.shutdownInput();
            _sock.shutdownOutput();
            _sock.close();
            _dataInput.close();
			_dataOutput.close();
            if(_thr_rec != null) _thr_rec.terminate_thread();

		}
		catch(Exception e)
		{
		}
	}
	
	//Function to send current grammar to the server
	public void send_grammar()
	{
		try
		{
			String _scodedgrammar = code_grammar(_sgrammar);
			byte [] b = integer_bigendian_to_byte_littleendian(1+_scodedgrammar.length()+1);
			_dataOutput.write(b);
			_dataOutput.writeByte(0);
			_dataOutput.writeBytes(_scodedgrammar+'\0');
		}
		catch(Exception e)
		{
            _mainclass.UZerrorcode = 3;
            _mainclass.UZerrorstr = e.toString()+" (sending grammar)";
			//call reco error on javascript
            _mainclass.call_javascript_function("recoerror");
    	}
	}

    //Function to send the ini reconocedor packet
    public void ini_reco_packet() throws Exception
    {
        _dataOutput.writeByte(1);
        _dataOutput.writeByte(0);
        _dataOutput.writeByte(0);
        _dataOutput.writeByte(0);
        _dataOutput.writeByte(1);
    }
	
	//Function to convert a byte array with size 4 in little endian format to an
	//integer in big endian format
	public static int byte_littleendian_to_integer_bigendian(byte b[])
	{
		int num ;
        num = b[3] & 0xff;
        num = num<<8 & 0xffffff00 | (b[2] & 0xff);
        num = num<<8 & 0xffffff00 | (b[1] & 0xff);
        num = num<<8 & 0xffffff00 | (b[0] & 0xff);
		return(num);
	}
	
	//Function to convert an integer in big endian format to a byte array
	//with size 4 in little endian format
	public static byte [] integer_bigendian_to_byte_littleendian(int num)
	{
		byte [] b = new byte[4];
        b[3] = (byte)(num>>24 & 0xff);
        b[2] = (byte)(num>>16 & 0xff);
        b[1] = (byte)(num>>8  & 0xff);
        b[0] = (byte)(num & 0xff);
		return(b);
	}

	//Function to code grammar tags
	private String code_grammar(String sgrammar)
	{
		String cs;
		String _cgrammar = "";
		for(int i = 0;i<sgrammar.length();i++)
		{
			cs = sgrammar.substring(i,i+1);
			_cgrammar  = _cgrammar.concat(cs);
			//we find tags
			if(sgrammar.charAt(i) == '{')
			{
				i++;
				while(sgrammar.charAt(i) != '}')
				{
				   	String cc = code_char(sgrammar.charAt(i));
					_cgrammar  = _cgrammar.concat(cc);
					i++;
				}
                cs = sgrammar.substring(i,i+1);
                _cgrammar  = _cgrammar.concat(cs);
			}
		}
		return(_cgrammar);
	}


	//Function to decode all tags of a sentence
	private String decode_all_tags (String tags)
	{
		String all_tags = "";
	   	String x [] = tags.split(" ");
        for(int i = 0;i< x.length;i++)
        {
            all_tags = all_tags.concat(decode_tag_grammar(x[i]) + " ");
		}
		return(all_tags);
	}

	//Decode tags in grammar
	private String decode_tag_grammar(String coded_tag)
	{
		String decoded_tag = "";
		int i;
		for(i = 0;i<coded_tag.length();i=i+2)
		{
			String cc = coded_tag.substring(i,i+2);
			String c = decode_char(cc);
			decoded_tag  = decoded_tag.concat(c);
		}
		return(decoded_tag);
	}

	//Code a character
	private String code_char(char c)
	{
		String cc = "";
		char radix = 25;
		char start = 'a';
		char c0 = (char)(c/radix +start);
		char c1 = (char)(c%radix +start);
		String s0 = Character.toString(c0);
		String s1 = Character.toString(c1);
		cc = cc.concat(s0);
		cc = cc.concat(s1);
		return (cc);
	}

	//Decode 2 characters
	private String decode_char(String cc)
	{
		String cd = "";
	   	char radix = 25;
	   	char start = 'a';
	   	char c0 = cc.charAt(0);
	   	char c1 = cc.charAt(1);
	   	char c = (char)((c0-start)*radix+(c1-start));
	   	cd = Character.toString(c);
	   	return(cd);
	}

    //Function to download a new grammar from a web server
    public void load_new_grammar(String urlgrammar)
    {
        try
        {
            _sgrammar = _mainclass.get_html_document(urlgrammar);
        }
        catch(Exception e)
        {
                //call reco error on javascript
                _mainclass.UZerrorcode = 6;
                _mainclass.UZerrorstr = e.toString()+" (Error downloading the grammar)";
                _mainclass.call_javascript_function("recoerror");
        }
    }

    //Function to set the GUI button to a requested color
    public void set_button_color(int colorcode)
    {
        switch(colorcode)
        {
            case 1:
                _mainclass.update_button_color(Color.YELLOW);
            break;
            default:
                _mainclass.update_button_color(Color.GREEN);
            break;
        }
    }
}
