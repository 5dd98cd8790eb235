/**
 * Default-package alias of moj.javasdm.TrainRIprops whose constructor passes the settings file
 * path straight through.
 */
@Deprecated
public class TrainRIprops extends moj.javasdm.TrainRIprops {

	public TrainRIprops(String propsfile) {
		super(propsfile);
	}

}
