package galberio;

/**
 * Base of the objects whose state lives in the native sonar-log library.
 */
public abstract class NativeObject {

	/**
	 * Pointer to the native object, set by the native init methods; 0 once freed.
	 */
	protected long nativeHandle;

	/**
	 * Releases the native object.
	 */
	protected abstract void free();

	@Override
	public void finalize() {
		free();
	}
}
