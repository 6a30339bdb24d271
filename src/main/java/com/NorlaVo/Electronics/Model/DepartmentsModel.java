/*
 * Holds an id and a name. The no-argument constructor leaves them 0 and null; the two-argument one
 * allows a locally built entry.
 */
package com.NorlaVo.Electronics.Model;

// Shop department or course category
public class DepartmentsModel {

    private int id;
    private String name;

    public DepartmentsModel() {
    }

    public DepartmentsModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
