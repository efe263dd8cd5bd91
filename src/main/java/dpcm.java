/**
 * Keeps the last reconstructed sample, so the coder sends differences and the decoder adds them
 * back.
 */
public class dpcm
{

	private float _x;
	private float _xp;
	
	public dpcm()
	{

		_x = 0;
		_xp = 0;
	}
		
	public float pred_DPCM_coder(float x)
	{
			_xp = _x;
			return x - _xp;
	}
	
	public void refresh_DPCM_coder(float d_q)
	{
			_x = d_q + _xp;
	}


	public float exec_DPCM_decoder(float d_q)
	{
			_xp = _x;
			_x = d_q + _xp;
			return _x;
	}
}
