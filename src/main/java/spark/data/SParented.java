package spark.data;

/**
 * Implemented by values that can sit inside a container, so the container link can be set and
 * cleared.
 */
public interface SParented
{
	/**
	 * 
	 * @return supporting object's parent or null
	 */
	public SParented myParent();
	
	/**
	 * Assign a newParent to my parent
	 */
	public void newParent(SParented newParent);

}
