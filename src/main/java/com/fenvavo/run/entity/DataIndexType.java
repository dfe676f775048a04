/*
 * An empty Serializable type with no fields or methods.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class DataIndexType implements Serializable {
}
