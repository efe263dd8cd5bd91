public class DVQlib
{
  // Constructor depending if it's intended to be a coder or a decoder
  public DVQlib(boolean codertrue_decoderfalse)
  {
    // The multiframe holds 8 frames of 7 pairs at 3 bits each: 8*7*3 = 168 bits, which is 21
    // bytes, and bs holds one byte per bit.
    nframes_count=0;
    nframes_multiframe=8;
    nbytes_bitstream=21;

    dq=new float[NPARAMS];
    iq=new byte[NPAIRS];
    bs=new byte[nbytes_bitstream*8];
    // Each role allocates only its own state, so on an instance of the other role the coder or
    // decoder methods find these fields null.
    if (codertrue_decoderfalse) {
      cod=new dpcm[NPARAMS];
      for (int i=0;i<NPARAMS;i++) cod[i]=new dpcm();
      d=new float[NPARAMS];
      bys=new byte[nbytes_bitstream];
      curr_bit=0;
    } else {
      dec=new dpcm[NPARAMS];
      for (int i=0;i<NPARAMS;i++) dec[i]=new dpcm();
      pq=new float[NPARAMS];
      // No bitstream yet: the decoder starts empty
      nframes_count=nframes_multiframe;
    }
  }
  // Returns the number of bytes per multiframe included in the bitstream
  public int get_nbytes()
  {
    // Always 21 with the sizes set in the constructor.
    return nbytes_bitstream;
  }
  // DVQ Coder
  // ---------
  // Main function: Adds a frame to be quantized and the operations past to a bitstream
  public void add_frame_dvqcod(float p[])
  {
    int i;

    // Prediction
    for (i=0;i<NPARAMS;i++) d[i]=cod[i].pred_DPCM_coder(p[i]);
    // Vector Quantization
    for (i=0;i<NPAIRS;i++) quantize_pair(i);
    // Refresh the original parameters to consider the "noise" of the quantization
    for (i=0;i<NPARAMS;i++) cod[i].refresh_DPCM_coder(dq[i]);
    // Bitstream formation
    add_index_bitstream();

    nframes_count++;
  }
  // Returns true whenever the bit buffer is full to output it with get_bitstream_dvqcod()
  public boolean is_ok_dvqcod()
  {
    return (nframes_count==nframes_multiframe);
  }
  // Returns the bistream during the coding process
  public byte[] get_bitstream_dvqcod()
  {
    curr_bit=0;
    nframes_count=0;
    bit_to_bytes();

    return bys;
  }
  // DVQ only for the Coder
  // ----------------------

  // Final quantization (3 bits per pair of parameters)
  private void quantize_pair(int npair)
  {
    double[][] table=codebook16k_c1_c2;
    float mindist,dist;
    byte minidx;

    // Select the correspondent table
    switch (npair) {
      case 0: table=codebook16k_c1_c2;
        break;
      case 1: table=codebook16k_c3_c4;
        break;
      case 2: table=codebook16k_c5_c6;
        break;
      case 3: table=codebook16k_c7_c8;
        break;
      case 4: table=codebook16k_c9_c10;
        break;
      case 5: table=codebook16k_c11_c12;
        break;
      case 6: table=codebook16k_c0_logE;
        break;
    }

    // Quantize
    mindist=1.0e20f;
    minidx=-1;
    for (int i=0;i<LENCODEBOOK;i++) {
      dist=(d[2*npair]-(float)table[i][0])*(d[2*npair]-(float)table[i][0])+(d[2*npair+1]-(float)table[i][1])*(d[2*npair+1]-(float)table[i][1]);
      // A strict comparison keeps the lowest index on ties. If d holds a NaN, no distance passes,
      // so minidx stays -1 and the lookup below throws.
      if (dist<mindist) {
        mindist=dist;
        minidx=(byte)i;
      }
    }
    iq[npair]=minidx;
    dq[2*npair]=(float)table[minidx][0];
    dq[2*npair+1]=(float)table[minidx][1];
  }
  // Transform pair of quantized indexes to an unpacked (as many bits as needed) bitstream
  //  Input : iq[] with the quantized indexes
  //  Output: bs[] with the bits of the indexes ready to be output in a file
  private void add_index_bitstream()
  {
    // Each index is written least significant bit first, 21 bits per frame, so frame f fills bits
    // 21f..21f+20.
    for (int i=0;i<NPAIRS;i++) {
      bs[curr_bit++]=(byte)(iq[i] & 0x01);
      bs[curr_bit++]=(byte)((iq[i] & 0x02)>>1);
      bs[curr_bit++]=(byte)((iq[i] & 0x04)>>2);
    }
  }
  // Pack the bit stream into an array of bytes
  void bit_to_bytes()
  {
    // Bit 8i+j becomes bit j of byte i. For example, bits 1,0,1,0,0,0,0,0 give 5. A set bit 7
    // gives a negative byte.
    for (int i=0;i<nbytes_bitstream;i++)
      bys[i]=(byte)(bs[i*8] + (bs[i*8+1]<<1) + (bs[i*8+2]<<2) + (bs[i*8+3]<<3) + (bs[i*8+4]<<4) + (bs[i*8+5]<<5) + (bs[i*8+6]<<6) + (bs[i*8+7]<<7));
  }
  // DVQ only for the decoder
  // ------------------------

  // Adds a bitstream to be decoded
  //  Input : bys[] with the packed bitstream
  //  Output: It updates the internal bitstream buffer used
  public void add_bitstream_dvqdec(byte[] bys)
  {
    for (int i=0;i<nbytes_bitstream;i++) {
      bs[8*i  ] = (byte)(  bys[i]    & 0x01);
      bs[8*i+1] = (byte)( (bys[i]>>1) & 0x01);
      bs[8*i+2] = (byte)( (bys[i]>>2) & 0x01);
      bs[8*i+3] = (byte)( (bys[i]>>3) & 0x01);
      bs[8*i+4] = (byte)( (bys[i]>>4) & 0x01);
      bs[8*i+5] = (byte)( (bys[i]>>5) & 0x01);
      bs[8*i+6] = (byte)( (bys[i]>>6) & 0x01);
      bs[8*i+7] = (byte)( (bys[i]>>7) & 0x01);
    }
    // Restarts reading so that the 8 frames of this multiframe can be taken.
    nframes_count=0;
  }

  // Returns true whenever the bitstream buffer is empty to put a new one using add_bitstream_dvqdec()
  public boolean is_empty_dvqdec()
  {
    // True once all 8 frames of the current multiframe have been read.
    return (nframes_count==nframes_multiframe);
  }

  // Returns one decoded frame from the bitstream
  //  Input : None
  //  Output: Returns the frame of NPARAMS decoded
  public float[] get_frame_dvqdec()
  {
    int i;
    // The index read must use the frame count before it is incremented.
    get_index_bitstream();
    nframes_count++;
    for (i=0;i<NPAIRS;i++) dequantize_pair(i);
    for (i=0;i<NPARAMS;i++) pq[i]=dec[i].exec_DPCM_decoder(dq[i]);
    return pq;
  }
  // DVQ only for the decoder
  // ------------------------

  // Get the 3 bits per pair of parameters from bitstream (21 bits per frame)
  //  Input : bs[] array with the unpacked bits
  //  Output: iq[] with the quantized indexes
  private void get_index_bitstream()
  {
    for (int i=0;i<NPAIRS;i++) {
      iq[i]=(byte)(bs[nframes_count*21+3*i] + bs[nframes_count*21+3*i+1]*2 + bs[nframes_count*21+3*i+2]*4);
    }
  }
  // DeQuantization of 3 bits per pair of parameters
  //  Input : iq[] pair of quantized indexes to parameters
  //  Output: dq[] pair of dequantized values
  private void dequantize_pair(int npair)
  {
    byte idx;

    // Three bits give 0..7, so idx is always a valid row.
    idx=iq[npair];
    // Select the correspondent table
    switch (npair) {
      case 0: dq[2*npair]=(float)codebook16k_c1_c2[idx][0];
        dq[2*npair+1]=(float)codebook16k_c1_c2[idx][1];
        break;
      case 1: dq[2*npair]=(float)codebook16k_c3_c4[idx][0];
        dq[2*npair+1]=(float)codebook16k_c3_c4[idx][1];
        break;
      case 2: dq[2*npair]=(float)codebook16k_c5_c6[idx][0];
        dq[2*npair+1]=(float)codebook16k_c5_c6[idx][1];
        break;
      case 3: dq[2*npair]=(float)codebook16k_c7_c8[idx][0];
        dq[2*npair+1]=(float)codebook16k_c7_c8[idx][1];
        break;
      case 4: dq[2*npair]=(float)codebook16k_c9_c10[idx][0];
        dq[2*npair+1]=(float)codebook16k_c9_c10[idx][1];
        break;
      case 5: dq[2*npair]=(float)codebook16k_c11_c12[idx][0];
        dq[2*npair+1]=(float)codebook16k_c11_c12[idx][1];
        break;
      case 6: dq[2*npair]=(float)codebook16k_c0_logE[idx][0];
        dq[2*npair+1]=(float)codebook16k_c0_logE[idx][1];
        break;
    }
  }

  private final int NPARAMS=14;
  private final int NPAIRS=7;
  private final int LENCODEBOOK=8;

  private boolean _codertrue_decoderfalse;
  private int nframes_multiframe;
  private int nframes_count;
  private int nbytes_bitstream;

  private float []dq,d;
  private byte []iq,bys,bs;
  private int curr_bit;
  private dpcm []cod;

  // Decoder
  dpcm []dec;
  float []pq;

  // 3 bits per pair of parameters
  private double[][] codebook16k_c1_c2=
  {
   { -2.981059,  -0.218558},
   {  0.707617,   1.116088},
   { -1.440864,   1.275957},
   {  0.566927,  -0.170019},
   {  3.104157,  -0.171052},
   { -0.345985,  -0.741586},
   { -1.062763,  -3.102622},
   { -0.316679,   0.222740}
  };
  private double[][] codebook16k_c3_c4=
  {
   { -1.040850,  -0.830101},
   {  0.017086,   0.406041},
   {  0.408913,  -0.030449},
   {  0.215451,  -0.627010},
   { -0.755630,   0.595409},
   { -0.316209,  -0.171796},
   {  1.076977,  -1.245216},
   {  0.942547,   0.670677}
  };
  private double[][] codebook16k_c5_c6=
  {
   {-1.145377, -0.047318},
   {0.638377,  0.655095},
   {0.154012,  0.208523},
   {0.826823, -0.263899},
   {-0.366896, 0.392339},
   {-0.320350, -0.213864},
   {-0.576916, -0.844959},
   {0.160228, -0.277864}
  };
  private double[][] codebook16k_c7_c8=
  {
   { -0.666002,   0.025774},
   {  0.266368,  -0.781845},
   {  0.392624,   0.506994},
   { -0.404867,  -0.458077},
   {  0.591043,  -0.053166},
   { -0.050522,   0.094207},
   { -0.303432,   0.544185},
   { 0.114042,  -0.234209}
  };
  private double[][] codebook16k_c9_c10=
  {
   { -0.263272,  -0.586937},
   {  0.337456,   0.527113},
   { -0.178607,  -0.094673},
   {  0.096811,   0.108625},
   { -0.674193,  -0.145046},
   {  0.227498,  -0.332813},
   { -0.312515,   0.382133},
   {  0.599899,  -0.003677}
  };
  private double[][] codebook16k_c11_c12=
  {
   {  0.508727,  -0.111320},
   {  0.044516,   0.608314},
   {  0.340875,   0.277089},
   { -0.560852,   0.109591},
   {  0.017363,  -0.042683},
   {  0.149758,  -0.401748},
   { -0.351895,  -0.355195},
   { -0.158387,   0.212116}
  };
  private double[][] codebook16k_c0_logE=
  {
   {  0.584408,   5.844094},
   { -0.237330,  -2.373298},
   {  0.124547,   1.245461},
   { -0.041530,  -0.415311},
   { -0.106964,  -1.069640},
   {  0.043068,   0.430684},
   {  0.285234,   2.852322},
   { -0.000829,  -0.008289}
  };

}
