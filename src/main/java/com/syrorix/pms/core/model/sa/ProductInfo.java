/*
 * Serializable product bean with an id, a name and a type, whose equality and hash rest only on
 * getId(), so products with the same id count as one in sets and maps.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;

public class ProductInfo implements Serializable {

    private static final long serialVersionUID = 1331814599990672020L;
    private String id;
    private String name;
    private String type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductInfo)) {
            return false;
        }
        ProductInfo data = (ProductInfo) o;
        // Null ids read as "" here, so two products without ids are equal.
        return this.getId().equals(data.getId());
    }

    public String getId() {
        return id == null
                ? ""
                : id;
    }

    public String getName() {
        return name == null
                ? ""
                : name;
    }

    public String getType() {
        return type == null
                ? ""
                : type;
    }

    @Override
    public int hashCode() {
        // Hashes the same id string that equals compares, keeping the two consistent.
        return getId().hashCode();
    }

    public ProductInfo setId(String id) {
        this.id = id;
        return this;
    }

    public ProductInfo setName(String name) {
        this.name = name;
        return this;
    }

    public ProductInfo setType(String type) {
        this.type = type;
        return this;
    }
}
