/**
 * Computes a complex FFT of a fixed power-of-two length by the iterative Cooley-Tukey method. The
 * constructor builds the bit-reversed input order once, by repeatedly splitting index groups into
 * even and odd positions, and fills one cosine and sine table per butterfly stage.
 * exec_fft_cooley_tukey then copies the inputs into the output arrays in that order and runs every
 * stage in place on those outputs. A length that is not a power of two ends the process.
 */
public class FFT_CT
{
  private int len,exp2;
  private int[] index;
  private float[][] costable,sintable;

  // FFT using Cooley Tukey method
  public FFT_CT(int lenfft)
  {
    // Compute exponent of 2 to get this len of fft
    exp2=(int)get_exp_fft(lenfft);

    len=lenfft;
    index=new int[len];
    costable=new float[exp2][];
    sintable=new float[exp2][];

    int i;
    // Initialize vector for split
    for (i=0;i<len;i++) index[i]=i;

    // There are exp2-1 passes, and pass j splits 2^j groups of size len/2^j. For len 8: [0..7]
    // becomes [0,2,4,6,1,3,5,7] and then [0,4,2,6,1,5,3,7], the bit-reversed order.
    int nsplits=exp2-1;
    for (int j=0;j<nsplits;j++) {
      int ngroups=(int)Math.pow(2,j);
      for (int k=0;k<ngroups;k++)
        split_int(index,k*len/ngroups,len/ngroups);
    }

    // Compute cosine and sine tables
    int nhalf_periods=1;
    int nlevels_sum=exp2;
    // Stage i holds 2^i twiddles e^(-j*pi*k/2^i). Stage 0 has only k=0, which gives cos 1 and sin
    // 0.
    for (i=0;i<nlevels_sum;i++) {
      sintable[i]=new float[nhalf_periods];
      costable[i]=new float[nhalf_periods];

      for (int k=0;k<nhalf_periods;k++) {
        costable[i][k]=(float)Math.cos(-k*Math.PI/nhalf_periods);
        sintable[i][k]=(float)Math.sin(-k*Math.PI/nhalf_periods);
      }
      nhalf_periods*=2;
    }
  }

  // Calculate the FFT with Cooley Tukey method
  public void exec_fft_cooley_tukey(float[] xinr,float[] xini, float[] xoutr, float[] xouti)
  {
    int n,len=xinr.length;

    for (n=0;n<len;n++) {
      xoutr[n]=xinr[index[n]];
      xouti[n]=xini[index[n]];
    }

    int nlevels_sum=exp2;
    int nhalf_periods=1;
    for (int i=0;i<nlevels_sum;i++) {
      for (int k=0;k<nhalf_periods;k++) {
        float exp_factor_r=costable[i][k];
        float exp_factor_i=sintable[i][k];

        // Blocks are 2*nhalf_periods wide. Element idx is multiplied by the twiddle and combined
        // with its partner nhalf_periods earlier to give a difference and a sum.
        for (n=nhalf_periods;n<len;n=n+2*nhalf_periods) {
          int idx=n+k;
          int idx_prev=idx-nhalf_periods;
          float prodf_r=exp_factor_r*xoutr[idx]-exp_factor_i*xouti[idx];
          float prodf_i=exp_factor_r*xouti[idx]+exp_factor_i*xoutr[idx];

          xoutr[idx]=-prodf_r+xoutr[idx_prev];
          xouti[idx]=-prodf_i+xouti[idx_prev];
          xoutr[idx_prev]=xoutr[idx_prev]+prodf_r;
          xouti[idx_prev]=xouti[idx_prev]+prodf_i;
        }
      }
      nhalf_periods*=2;
    }
  }
  // Split the input vector with the interleaved method
  void split_int(int[] index,int ini_index,int len)
  {
    int[] idx2=new int[len];

    for (int i=0;i<len;i++) {
      if (i%2==0) idx2[i/2]=index[i+ini_index];
      else idx2[i/2+len/2]=index[i+ini_index];
    }

    System.arraycopy(idx2,0,index,ini_index,len);
  }

  // Compute exponent of 2 to get this len of fft
  float get_exp_fft(int len)
  {
    float exp2=(float)Math.log(len);
    exp2=exp2/(float)Math.log(2);
    // A non-integer log2 stops the JVM here, not the caller.
    if (exp2!=(int)exp2) {
      System.out.print("\tError: Len of FFT must be exp(2,N), being N natural\n\n");
      System.exit(1);
    }

    return exp2;
  }
}
