/*
 * Declares an empty public class with no fields or methods.
 */
package il.co.taldatro.infrastructure.misc;

public class Placeholder {

}
