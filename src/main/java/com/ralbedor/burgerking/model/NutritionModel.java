package com.ralbedor.burgerking.model;

import java.io.Serializable;

/**
 * One nutrition fact of a product: its name, value and unit.
 */
public class NutritionModel implements Serializable {

    /**
     * Must stay Serializable, because serializing a ProductsModel with nutritions needs every
     * element to be. value is text and is not parsed.
     */
    private String name;
    private String value;
    private String unit;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
