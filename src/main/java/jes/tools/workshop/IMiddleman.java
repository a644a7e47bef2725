/*
 * Middle stage turning each item from one work area into one for the next.
 */
package jes.tools.workshop;

public interface IMiddleman<T1,T2> extends IWorker {
    T2 process(T1 production);
}
