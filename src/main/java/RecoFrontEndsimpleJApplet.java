/*
 * Runs a small speech front end in a web page: a microphone button, a vertical volume bar and a
 * speech-output toggle laid out in a 90x40 strip. Pressing the microphone button, or a page call
 * to UZStartApplet, creates a thread_client that connects to the host and port applet parameters,
 * and _state records whether that client is running. The page then calls UZStartRecoGrammar to
 * download and send grammars and start recognition. Results and errors are left in the public UZ
 * fields and announced by calling named JavaScript functions through the window object fetched in
 * init. play_results asks the sinte_service parameter URL for audio and hands the reply to player
 * together with the shared stop flag.
 */
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import netscape.javascript.JSObject;

public class RecoFrontEndsimpleJApplet extends javax.swing.JApplet
{
	private JButton jButton1;
	private JCheckBox jCheckBox1;
	private JProgressBar jProgressBarVolume;
    /**
     * Page window handle, set once during init and used by every call_javascript_function.
     */
    JSObject _jso;
	public  String param;
	public  String param1;
    //Array to save all grammars
    public  String[] paramlist;
    //Output strings
    public  String UZresults;
    /**
     * Holds "<>" after a reset, "<TIMEOUT>", "<EMPTY>", or the decoded tags, each of which is
     * followed by a space.
     */
    public  String UZtags;
	//thread to manage communications
	private thread_client _thr_client;
	//button status
	private int _state;
	//TTS On/Off status
	private int _tts_state;
    //TTS Parameters control
    public int[] _stop_sinte;
    /**
     * thread_client's constructor sets this to 1, and its beeps play only while it is still 1, so
     * UZSetBeep must be called after starting.
     */
    public int _beepactive;
    /**
     * At each recognition start, 1 turns the button yellow and any other value turns it green.
     */
    public int _buttoncolorini;
    //Error data control
    public int UZerrorcode;
    public String UZerrorstr;
	private JButton rec;
	private JButton tts;
	//Applet initialization
	public void init()
	{
        try
        {
            // invokeAndWait blocks until the components are built on the event thread, so tts
            // exists before the lines below use it.
            EventQueue.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    initComponents();
                    init_javascript_link();
                }
                
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        _buttoncolorini = 0;
		_state = 0;
		// A one-element array lets the same flag be handed to play_results and player and still be
		// raised later by UZSinteStop, the TTS button or set_tts_state.
		_stop_sinte = new int[1];
		_tts_state = 1;
		tts.setBackground(Color.GREEN);
        tts.setToolTipText("Desactivar TTS");
        // Only a sinte_INI value of "off", in any letter case, starts with TTS disabled; an absent
        // parameter or any other value leaves it on.
        String sinte_ini = this.getParameter("sinte_INI");
        if(sinte_ini != null)
        {
            if(sinte_ini.equalsIgnoreCase("off"))
            {
                _tts_state = 0;
                tts.setBackground(Color.RED);
                tts.setToolTipText("Activar TTS");
            }
        }
    }
	
	
	
	private void initComponents()
	{

		jCheckBox1 = new JCheckBox();
		jButton1 = new JButton();
		rec = new JButton();
		jProgressBarVolume = new JProgressBar();
		tts = new JButton();

		jCheckBox1.setText("jCheckBox1");
		jCheckBox1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jCheckBox1.setMargin(new Insets(0, 0, 0, 0));

		jButton1.setText("jButton1");

		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		// With no layout manager, each component is placed by setBounds: rec at x 0 to 40, the bar
		// at 40 to 50 and tts at 50 to 90.
		getContentPane().setLayout(null);

        rec.setBackground(Color.RED);
        rec.setIcon(new ImageIcon(getClass().getResource("/images/microphone_v3.png")));
        rec.setToolTipText("Activar RECONOCEDOR");
        rec.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                recActionPerformed(evt);
            }
        });
        getContentPane().add(rec);
        rec.setBounds(0, 0, 40, 40);

        jProgressBarVolume.setForeground(new Color(0, 204, 255));
        jProgressBarVolume.setOrientation(SwingConstants.VERTICAL);
        getContentPane().add(jProgressBarVolume);
        jProgressBarVolume.setBounds(40, 0, 10, 40);

        // init replaces this colour with green or red once the TTS state is known.
        tts.setBackground(new Color(255, 51, 51));
		tts.setIcon(new ImageIcon(getClass().getResource("/images/tts_v3.png")));
		tts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				ttsActionPerformed(evt);
			}
		});
		getContentPane().add(tts);
		tts.setBounds(50, 0, 40, 40);
	}
	
	void formKeyPressed(KeyEvent evt)
	{

	}
	
	//TTS Button pressed
	private void ttsActionPerformed(ActionEvent evt) {
		if(_tts_state == 1)
		{
			_tts_state = 0;
			// Raising the stop flag lets a sentence that is already playing see the change;
			// turning TTS back on leaves the flag alone, because play_results clears it before
			// each sentence.
			_stop_sinte[0] = 1;
			tts.setBackground(Color.RED);
	        tts.setToolTipText("Activar TTS");
		}
		else
		{
			_tts_state = 1;
			tts.setBackground(Color.GREEN);
	        tts.setToolTipText("Desactivar TTS");
		}
	}
	
	//RECO Button pressed
	private void recActionPerformed(ActionEvent evt) {
		start_stop_client();
	}
	
	//Main function invoked by buttom
	public void start_stop_client()
	{
		//If the client is not running
		if(_state == 0)
		{
			//The client starts to run
			try
			{
				// The constructor opens the socket, so a bad host, a bad port or a refused
				// connection lands in the catch with error code 1, and _state stays 0.
				_thr_client = new thread_client(this);
				_thr_client.start();
                rec.setBackground(Color.ORANGE);
                rec.setToolTipText("Desactivar RECONOCEDOR");
                _state = 1;
			}
			catch(Exception e)
			{
                UZerrorcode = 1;
                UZerrorstr = e.toString()+" (Initiating client thread)";
                call_javascript_function("recoerror");
			}
		}
		else
		{
			//if it is running just setup the flag to stop it
			_state = 0;
			//the button matches the next action
			try
			{
				// terminate_thread clears the client's loop flag and closes the socket, which
				// makes its blocked read throw; because the flag is already false, the client
				// exits without calling stop_client again.
				_thr_client.terminate_thread();
			}
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(this, e);
			}
            rec.setBackground(Color.RED);
            rec.setToolTipText("Activar RECONOCEDOR");
		}
	}

    //Close the JVM
	public void close_jvm()
	{
		// This exits the whole Java VM, not only the applet.
		AccessController.doPrivileged(new PrivilegedAction() {
		    public Void run() {
		       System.exit(0);
		       return null; // nothing to return
			}
		});
	}

    //Method to render results  
	public void play_results(String sentence, int blocking, String speaker,int[] stop)
	{
		String fileurl = null;
		if(get_tts_state() == 0) return;
		// The flag is cleared so that a stop requested for an earlier sentence does not cut off
		// this one.
		stop[0] = 0;
		String s_spk;
		// An empty speaker falls back to the sinte_speaker parameter, and if that is absent the
		// speaker argument is left out of the request.
		if(speaker.length() == 0) s_spk = this.getParameter("sinte_speaker");
		else s_spk = speaker;
		String s_url = this.getParameter("sinte_service");
		if(s_url == null) return;
	   	sentence = URLEncoder.encode(sentence,StandardCharsets.UTF_8);
		String sinte_command = s_url+"?sentence="+sentence;
		if(s_spk != null) sinte_command = sinte_command + "&speaker="+URLEncoder.encode(s_spk,StandardCharsets.UTF_8);
		String codec = this.getParameter("sinte_codec");
		if(codec != null)    sinte_command = sinte_command + "&codec="+codec;
		try	{fileurl = get_html_document(sinte_command);}
		catch (Exception e)	{return;}
		int urlindex = fileurl.indexOf("http://");
		if(urlindex == -1) return;
		// With blocking set to 1, playback runs on the calling thread; otherwise it runs on a new
		// thread, and UZSinte always uses that second path.
		if(blocking == 1) (new player(fileurl,stop)).run();
		else (new player(fileurl,stop)).start();
	}

	//Function to stop the reco client
	public void stop_client()
	{
		//Change button status and color
		_state = 0;
        rec.setBackground(Color.RED);
        rec.setToolTipText("Activar RECONOCEDOR");
	}

	//Function to display the stream volume of a recording
	public void update_volume(float volume)
	{
		// gain is (volume - 1.2) / 0.014, so 1.2 gives 0, 1.62 gives 30 and 2.32 gives 80. Above
		// 80 the bar is red, above 30 it is green, and otherwise it is blue.
		float scale = (float)(1/0.014);
		float offset = 1.2F;
		float gain = scale*(volume-offset);
		if(gain > 80)
				jProgressBarVolume.setForeground(Color.RED);
		else if(gain > 30)
				jProgressBarVolume.setForeground(Color.GREEN);
		else	jProgressBarVolume.setForeground(Color.BLUE);
		// The cast truncates, and the bar's default 0 to 100 model clamps values outside that
		// range.
		jProgressBarVolume.setValue((int)gain);
	}
	
	//Return a string with the content of an HTML document
	
	public String get_html_document(String url_name) throws IOException
	{
		// The lines are read with the platform default charset and joined without line breaks, so
		// "a" followed by "b" on the next line becomes "ab"; the finally block closes the stream
		// even when a read fails.
		URL url = new URL(url_name);
		String result = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		String inputLine;
		try {while ((inputLine = in.readLine()) != null) result = result  + inputLine;}
		finally {in.close();}
		return result;
	}

    //Initialize the link with the javascript functions
    public void init_javascript_link()
    {
        // This must run before any call_javascript_function, which relies on _jso.
        _jso = JSObject.getWindow(this);
    }

    //Call a Javascript function
    public void call_javascript_function(String functionName)
    {
        try
        {
            // The named page function is called with no arguments, and any failure is swallowed so
            // that callers on the client thread keep running.
            _jso.call(functionName,null);
        }
        catch(Exception ex)
        {
        }
    }
    
    /**
     * thread_client calls this to show the recognition phase on the microphone button.
     */
    public void update_button_color(Color color){rec.setBackground(color);};

    public int get_tts_state(){return _tts_state;};

    public void set_tts_state(int state)
    {
        _tts_state = state;
        // Switching TTS off this way also stops any sentence already playing.
        if(_tts_state == 0) _stop_sinte[0] = 1;
    };

    //Public methods from LiveConnect
    public void UZStopApplet()
    {
       	// The _state check makes a repeated stop a no-op, and UZStartApplet below does the same
       	// for a repeated start.
       	AccessController.doPrivileged(new PrivilegedAction() {
    		public Void run() {
    		   if(_state == 1) start_stop_client();
		       return null;
    		}
    	});
    };
    public void UZStartApplet()
    {
      	AccessController.doPrivileged(new PrivilegedAction() {
    		public Void run() {
    		   if(_state == 0) start_stop_client();
		       return null;
    		}
    	});
    };
    public void UZNavigate(String address)throws Exception
    {
        URL url = new URL(address);
        AppletContext context = getAppletContext();
        context.showDocument(url);
    }
    public void UZSinte(String sentence,String spk)
    {
        // The arguments are kept in fields so the privileged action can read them; playback is
        // non-blocking, so the page call returns at once.
        param = sentence;
        param1 = spk;
    	AccessController.doPrivileged(new PrivilegedAction() {
    		public Void run() {
    			play_results(param,0,param1,_stop_sinte);
    		   return null;
    		}
    	});
    }
    public void UZSinteStop(){_stop_sinte[0] =  1;};
    public void UZSetBeep(int value){_beepactive =  value;};
    public void UZSetIniColor(int value){_buttoncolorini = value;};

    //Public method to set the new grammars to be used by and start the recognizer
    public void UZStartRecoGrammar(String url_grammar)
    {
        // For example, "a.gr;b.gr" gives two grammar URLs, while an empty string gives none and
        // leads to error 8 below.
        paramlist = url_grammar.length() == 0 ? new String[0] : url_grammar.split(";");
    	AccessController.doPrivileged(new PrivilegedAction() {
    		public Void run() {
    		   //Error: the client should have been initiated
               if(_state==0)
               {
                    UZerrorcode = 2;
                    UZerrorstr = "(Recognizer Control must be initiated in the applet)";
                    call_javascript_function("recoerror");
                    return null;
               }
               //Error: no grammar set
               if(paramlist.length == 0)
               {
                    UZerrorcode = 8;
                    UZerrorstr = "(You must input at least 1 grammar)";
                    call_javascript_function("recoerror");
                    return null;
               }
               
               // Each URL is downloaded into the client's single grammar buffer and sent right
               // away, so grammars go out in list order; a failed download reports error 6 and
               // leaves the previous buffer contents to be sent.
               for(int i = 0; i< paramlist.length; i++)
               {
                    _thr_client.load_new_grammar(paramlist[i]);
                    _thr_client.send_grammar();
               }
               try
               {
                   // This writes a little-endian length of 1 followed by type byte 1;
                   // thread_client.run starts recording when packet type 0 arrives.
                   _thr_client.ini_reco_packet();
               }
                catch(Exception e)
                {
                    UZerrorcode = 9;
                    UZerrorstr = e.toString()+" (sending ini reco packet)";
                    call_javascript_function("recoerror");
                }

               return null;
    		}
    	});
    }
}
