/*
 * Declares an empty public class named test, with no members.
 */
package in.welmevia.brotherapp;

public class test {

}
