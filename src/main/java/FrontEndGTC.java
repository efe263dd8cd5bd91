/**
 * Turns a stream of 16-bit samples into 13 parameters per frame: 12 DCT coefficients of a 24-band
 * log mel filterbank, followed by a scaled log energy. The caller first pushes the new samples
 * with add_samples, which slides the window buffer and applies offset removal, then calls
 * extract_params. That call takes log energy from the offset-compensated window, then
 * pre-emphasises it into a second buffer, windows it, zero-pads it to the FFT size, applies the
 * mel weights and ends with the DCT. The same _p array is returned and overwritten on every call.
 */
public class FrontEndGTC
{
  public FrontEndGTC(int fm) throws Exception
  {
    _fm=fm;
    switch (fm) {
      case 8000:
        _fwindw=200;
        _fshift=80;
        break;
      case 11000:
        _fwindw=256;
        _fshift=110;
        break;
      case 16000:
        _fwindw=400;
        _fshift=160;
        break;
      default:
        throw new Exception("Sampling frequency must be 8000 or 11000 or 16000");
    }

    // Compute window size power of 2
    _NFFT=(int)Math.pow(2,Math.round(Math.log(_fwindw)/Math.log(2)));
    _fft=new FFT_CT(_NFFT);

    _PI=(float)Math.PI;
    _PRECOEF=0.97f;
    _OFFCOEF=.99899f;
    _NBANKS=24;
    _NPARAMS=13;
    _bcomp=new float[_fwindw];
    _bcomp2=new float[_NFFT];
    _bcomp2i=new float[_NFFT];
    _xoutr=new float[_NFFT];
    _xouti=new float[_NFFT];
    _bins=new float[_NBANKS];
    _p=new float[_NPARAMS];

    _sini=0;
    _mfnorm=(float)Math.sqrt(2.0/_NBANKS);
    _h=new float[_fwindw];
    for (int i=0;i<_fwindw;i++)
      _h[i]=(float)(.54f-.46f*Math.cos((2.0f*_PI*i)/(_fwindw-1)));
    // Generate centre frequency indices with uneven spacing
    float fres=_fm/(_NFFT*700.0f);
    _cf=CreateCentreF(_NBANKS,_NFFT,fres);
    _lowBin=CreateLoBin(_NFFT/2,_cf,fres);
    _lowWt=CreateLoWt(_NFFT/2,_cf,_lowBin,fres);

    // Rows start at cosine index 1, so coefficient 0 is never computed; the last parameter slot
    // holds log energy instead.
    _costable=new float[_NPARAMS-1][_NBANKS];
    for (int i=0;i<_NPARAMS-1;i++)
      for (int j=0;j<_NBANKS;j++)
        _costable[i][j]=(float)Math.cos(_PI*(i+1)*(j+0.5)/_NBANKS);
  }

  public void add_samples(short[] s) throws Exception
  {
    Framing_and_offset(s);
  }

  public float[] extract_params()
  {
    LogE();
    Preemphasise();
    Hamming();
    FFT();
    Mel_filtering();
    DCT();

    return _p;
  }

  public void printvalues()
  {
    System.out.println("FM:      "+_fm);
    System.out.println("Fshift:  "+_fshift);
    System.out.println("Fwindow: "+_fwindw);
    System.out.println("NFFT:    "+_NFFT);

  }

  public int get_fshift()
  {
    return _fshift;
  }

  public int get_fwindow()
  {
    return _fwindw;
  }

  private void Framing_and_offset(short[] s) throws Exception
  {
    // Each call must bring between 1 and _fwindw-1 samples, for example at most 199 at 8000 Hz.
    if (s.length>=_fwindw || s.length<=0)
      throw new Exception("Number of samples added must be less than "+_fwindw+" and more than 0");

    // Only the last s.length samples are new in _bcomp
    for (int i=0;i<_fwindw-s.length;i++)
      _bcomp[i]=_bcomp[i+s.length]; // Offset for next frames

    // Offset removal is y[n]=x[n]-x[n-1]+0.99899*y[n-1]. _sini holds the last raw sample of the
    // previous call, so the filter runs on across calls.
    _bcomp[_fwindw-s.length]=(float)s[0]-_sini+_OFFCOEF*_bcomp[(_fwindw-s.length)-1];
    for (int i=_fwindw-s.length+1;i<_fwindw;i++)
      _bcomp[i]=(float)s[i-(_fwindw-s.length)]-s[i-(_fwindw-s.length)-1]+_OFFCOEF*_bcomp[i-1];
    _sini=s[s.length-1];
  }

  private void LogE()
  {
    _loge=0;
    for (int i=0;i<_fwindw;i++)
      _loge+=_bcomp[i]*_bcomp[i];
    // A near-zero energy stores 1E-10 directly, not its logarithm.
    if (_loge<1E-307) _loge=1E-10f;
    else
      _loge=(float)Math.log(_loge);
  }

  private void Hamming()
  {
    for (int i=0;i<_fwindw;i++)
      _bcomp2[i]*=_h[i];
  }

  private void Preemphasise()
  {
    for (int i=_fwindw-1;i>0;i--)
      _bcomp2[i]=_bcomp[i]-_PRECOEF*_bcomp[i-1];
    // The first sample has no predecessor, so it is treated as its own previous value.
    _bcomp2[0]=_bcomp[0]*(1.0f-_PRECOEF);
  }

  private void FFT()
  {
    for (int i=0;i<_NFFT;i++) _bcomp2i[i]=0f;
    // Zero-pads from the window end up to NFFT; the imaginary input is zeroed because the signal
    // is real.
    for (int i=_fwindw;i<_NFFT;i++) _bcomp2[i]=0f;
    _fft.exec_fft_cooley_tukey(_bcomp2,_bcomp2i,_xoutr,_xouti);
  }

  private void Mel_filtering()
  {
    int k;
    for (k=0;k<_NBANKS;k++) {
      _bins[k]=0;
    }

    int bin;
    float ek,t1;
    // DC is skipped. Each bin's magnitude is split between bank bin-1 (weight _lowWt) and bank bin
    // (the remainder), which forms overlapping triangular filters.
    for (k=1;k<_NFFT/2;k++) {
      ek=(float)Math.sqrt(_xoutr[k]*_xoutr[k]+_xouti[k]*_xouti[k]);
      bin=_lowBin[k];
      t1=_lowWt[k]*ek;
      if (bin>0) _bins[bin-1]+=t1;
      if (bin<_NBANKS) _bins[bin]+=ek-t1;
    }

    for (k=0;k<_NBANKS;k++) {
      // Energies below 1 are stored as log(1) = 0, so no entry is negative.
      if (_bins[k]<1.0) _bins[k]=0.0f;
      else
        _bins[k]=(float)Math.log(_bins[k]);
    }
  }

  private void DCT()
  {
    for (int i=0;i<_NPARAMS-1;i++) {
      _p[i]=0.0f;
      for (int j=0;j<_NBANKS;j++) {
        _p[i]+=(_bins[j]*_costable[i][j]);
      }
      _p[i]*=_mfnorm;
    }
    // The last parameter is log energy scaled by 0.1.
    _p[_NPARAMS-1]=_loge*0.1f;
  }

  private float Mel(int k,float fres)
  {
    return 1127*(float)Math.log(1+(k-1)*fres);
  }

  private float[] CreateCentreF(int nbanks,int nfft,float fres)
  {
    int M=nbanks+1;
    int m;
    float ms,cf[]=new float[M];

    // There are 25 centres equally spaced in mel, (m+1)/25 of the mel at the top bin, so the last
    // one equals ms.
    ms=Mel(nfft/2+1,fres);
    for (m=0;m<M;m++)
      cf[m]=(float)(m+1)/(float)M*ms;

    return cf;
  }

  private int[] CreateLoBin(int nfft_2,float[] cf,float fres)
  {
    int lo[]=new int[nfft_2];
    int k,bin;
    float melk;

    k=0;
    bin=0;
    while (k<nfft_2) {
      melk=Mel(k+1,fres);
      // Stops at the first centre at or above this bin's mel. It cannot run past the end, because
      // the last centre is the top mel.
      while (cf[bin]<melk)
        bin++;
      lo[k]=bin;
      k++;
    }

    return lo;
  }

  private float[] CreateLoWt(int nfft_2,float[] cf,int[] loBin,float fres)
  {
    float w[]=new float[nfft_2];
    int k,b;

    for (k=0;k<nfft_2;k++) {
      b=loBin[k];
      // The weight is the bin's remaining distance to the upper centre as a fraction of the centre
      // spacing; halfway between centres gives 0.5.
      if (b>0)
        w[k]=(cf[b]-Mel(k+1,fres))/(cf[b]-cf[b-1]);
      else
        w[k]=(cf[0]-Mel(k+1,fres))/cf[0];
    }

    return w;
  }

  // Variable members of the class
  private int _fm;
  private int _fshift;
  private int _fwindw;
  private int _NFFT;
  private int _NBANKS;
  private int _NPARAMS;

  private short _sini;
  private float _mfnorm;
  private float[] _bcomp,_bcomp2,_bcomp2i;
  private float[] _xoutr,_xouti;
  private float[] _bins;
  private float[] _p;
  private float _loge;
  private float[] _h;
  private FFT_CT _fft;

  private float[] _cf;
  private int[] _lowBin;
  private float[] _lowWt;
  private float[][] _costable;

  // Constants
  private float _PI,_PRECOEF,_OFFCOEF;
}
