/**
 * Keeps the default-package name TestRI usable by inheriting everything from moj.javasdm.TestRI.
 */
@Deprecated
public class TestRI extends moj.javasdm.TestRI {

}
