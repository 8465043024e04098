/*
 * An empty abstract base type with no fields or methods.
 */
package brirora.bongos;

public abstract class AbstractUnit {

}
