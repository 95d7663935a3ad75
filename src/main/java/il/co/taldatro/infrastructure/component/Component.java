/*
 * Empty class with no members or behaviour of its own.
 */
package il.co.taldatro.infrastructure.component;

public class Component {
}
