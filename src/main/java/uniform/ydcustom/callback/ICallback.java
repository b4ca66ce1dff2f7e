/*
 * Two-method callback reporting success or failure with an integer code and payload.
 */
package uniform.ydcustom.callback;

public interface ICallback{
	
	public void onSuccess(int sid, Object param);
	public void onFail(int eid, Object param);

}
