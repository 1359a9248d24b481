/*
 * Empty public class, declaring no members or behaviour of its own.
 */
package unnamed;

public class EmptyMarkerTwo {
}
