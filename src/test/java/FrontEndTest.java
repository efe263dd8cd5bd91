import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import org.junit.Test;

//The rules that the recording rests on: MFCC, its FFT and the DVQ compression of the frames
public class FrontEndTest
{
    static float[] frames(FrontEndGTC fe, short[] signal, int nframes) throws Exception
    {
        short[] s = new short[fe.get_fshift()];
        float[] p = null;
        for(int f = 0; f < nframes; f++)
        {
            System.arraycopy(signal, f*s.length, s, 0, s.length);
            fe.add_samples(s);
            p = fe.extract_params();
        }
        return p;
    }

    @Test
    public void frontEndTellsAToneFromSilence() throws Exception
    {
        FrontEndGTC fe = new FrontEndGTC(16000);
        assertEquals(160, fe.get_fshift());
        short[] tone = new short[160*5];
        for(int i = 0; i < tone.length; i++) tone[i] = (short)(1000*Math.sin(2*Math.PI*1000*i/16000));
        float[] p = frames(fe, tone, 5);
        //log energy of a full window of a 1000 amplitude sine: ln(400*1000*1000/2), scaled by 0.1
        assertEquals(0.1*Math.log(400*1000.0*1000/2), p[12], 0.02);
        assertTrue(Math.abs(p[1]) > 1 && Math.abs(p[2]) > 1);

        p = frames(new FrontEndGTC(16000), new short[160*5], 5);
        assertEquals(13, p.length);
        for(float c : p) assertEquals(0, c, 1e-6);
    }

    //A band under the floor counts as log 1 = 0: a quiet 4000 Hz tone with one band just under it
    //keeps the cepstrum of the same tone 20 times louder, where the scale is only an offset
    @Test
    public void quietBandsFloorAtLogOne() throws Exception
    {
        short[] quiet = new short[160*5], loud = new short[160*5];
        for(int i = 1; i < quiet.length; i += 2) {quiet[i] = (short)(i%4 == 1 ? 5 : -5); loud[i] = (short)(20*quiet[i]);}
        float[] q = frames(new FrontEndGTC(16000), quiet, 5), l = frames(new FrontEndGTC(16000), loud, 5);
        for(int i = 0; i < 12; i++) assertEquals(l[i], q[i], 0.05);
    }

    @Test
    public void frontEndRefusesOtherRatesAndSampleCounts() throws Exception
    {
        try {new FrontEndGTC(44100); fail();}
        catch(Exception e) {}
        FrontEndGTC fe = new FrontEndGTC(8000);
        assertEquals(80, fe.get_fshift());
        for(int n : new int[] {0, fe.get_fwindow()})
        {
            try {fe.add_samples(new short[n]); fail();}
            catch(Exception e) {}
        }
    }

    @Test
    public void fftMatchesAPlainDft()
    {
        int n = 64;
        Random r = new Random(1);
        float[] xr = new float[n], xi = new float[n], yr = new float[n], yi = new float[n];
        for(int i = 0; i < n; i++) {xr[i] = r.nextFloat()-0.5f; xi[i] = r.nextFloat()-0.5f;}
        new FFT_CT(n).exec_fft_cooley_tukey(xr, xi, yr, yi);
        for(int k = 0; k < n; k++)
        {
            double sr = 0, si = 0;
            for(int t = 0; t < n; t++)
            {
                double a = -2*Math.PI*k*t/n;
                sr += xr[t]*Math.cos(a)-xi[t]*Math.sin(a);
                si += xr[t]*Math.sin(a)+xi[t]*Math.cos(a);
            }
            assertEquals(sr, yr[k], 1e-4);
            assertEquals(si, yi[k], 1e-4);
        }
    }

    //The decoder gives back frame by frame what the coder reconstructs: coding the decoded frames
    //again takes the same bitstream, and they follow the input
    @Test
    public void dvqDecoderAgreesWithTheCoder()
    {
        DVQlib coder = new DVQlib(true), decoder = new DVQlib(false), again = new DVQlib(true);
        assertEquals(21, coder.get_nbytes());
        Random r = new Random(2);
        float[] p = new float[14];
        for(int block = 0; block < 3; block++)
        {
            float[][] decoded = new float[8][];
            for(int f = 0; f < 8; f++)
            {
                for(int i = 0; i < 13; i++) p[i] += 0.3f*(float)r.nextGaussian();
                p[13] = p[12]*10;
                coder.add_frame_dvqcod(p);
            }
            assertTrue(coder.is_ok_dvqcod());
            byte[] bits = coder.get_bitstream_dvqcod().clone();
            assertTrue(decoder.is_empty_dvqdec());
            decoder.add_bitstream_dvqdec(bits);
            for(int f = 0; f < 8; f++) decoded[f] = decoder.get_frame_dvqdec().clone();
            assertTrue(decoder.is_empty_dvqdec());
            for(int i = 0; i < 14; i++) assertEquals(p[i], decoded[7][i], 3);
            for(float[] d : decoded) again.add_frame_dvqcod(d);
            assertArrayEquals(bits, again.get_bitstream_dvqcod());
        }
    }
}
