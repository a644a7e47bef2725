/*
 * Base for a named check that carries an integer id and produces a DectectResult when run.
 */
package jes.tools;

public abstract class Dectect {
    private int testid;

    public final int gettestId() {
        return testid;
    }

    /**
     * Returns this so that the id can be set in the same expression that creates the check.
     */
    public final Dectect setId(int testid) {
        this.testid = testid;
        return this;
    }

    public abstract String getName();

    public abstract DectectResult test();
}
