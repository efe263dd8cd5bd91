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
			float d;
			_xp = _x;
			d = x - _xp;
			return (d);
	}
	
	public void refresh_DPCM_coder(float d_q)
	{
			float x;
			x = d_q + _xp;
			_x = x;
	}


	public float exec_DPCM_decoder(float d_q)
	{
			float x;
			_xp = _x;
			x = d_q + _xp;
			_x = x;
			return (x);
	}
}
