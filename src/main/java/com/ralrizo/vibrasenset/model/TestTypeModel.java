package com.ralrizo.vibrasenset.model;

import java.io.Serializable;

/**
 * One test type by name (vibration, hot, cold or vibration_foot); Serializable because it travels
 * inside the report screen's Intent extra.
 */
public class TestTypeModel implements Serializable {
    /**
     * Any field added here must be Serializable too, or writing the Intent extra fails.
     */
    private String name;

    public TestTypeModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
