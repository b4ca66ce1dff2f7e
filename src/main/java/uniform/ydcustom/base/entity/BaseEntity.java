/*
 * Empty serializable supertype extended by the book, book record and comment entities.
 */
package uniform.ydcustom.base.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
