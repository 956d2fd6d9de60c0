package app.query;

/**
* Transformation that {@link QueryParser} applies to query names
* 
*/
public enum Transform {
	/**
	 * Applies to names only; combined forms convert case first, then trim.
	 */
	NONE, TRIM, TO_UPPER_CASE, TO_LOWER_CASE, TRIM_TO_UPPER_CASE, TRIM_TO_LOWER_CASE
}
