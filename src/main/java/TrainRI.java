/**
 * Keeps the default-package name TrainRI usable by inheriting everything from moj.javasdm.TrainRI.
 */
@Deprecated
public class TrainRI extends moj.javasdm.TrainRI {

}
