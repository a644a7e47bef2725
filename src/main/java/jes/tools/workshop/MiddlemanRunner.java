/*
 * Runs a middle pipeline stage: each runWork call takes one item from the input area, passes it
 * through the middleman and puts the result in the output area.
 */
package jes.tools.workshop;

import org.apache.log4j.Logger;

public class MiddlemanRunner extends WorkerRunner {
    private static final Logger logger = Logger.getLogger(MiddlemanRunner.class);
    private IMiddleman<Object, Object> middleman = null;
    private WorkArea<Object> workAreaFrom = null;
    private WorkArea<Object> workAreaTo = null;

    public MiddlemanRunner(Workshop workshop, IMiddleman<Object, Object> middleman, WorkArea<Object> workAreaFrom, WorkArea<Object> workAreaTo, int size) {
        // The output area is passed as the base workArea, so the stop flags this stage puts when
        // it finishes go downstream.
        super(workshop, middleman, workAreaTo, size);
        this.middleman = middleman;
        this.workAreaFrom = workAreaFrom;
        this.workAreaTo = workAreaTo;
    }

    public IMiddleman<Object, Object> getMiddleman() {
        return middleman;
    }

    public WorkArea<Object> getWorkAreaFrom() {
        return workAreaFrom;
    }

    public WorkArea<Object> getWorkAreaTo() {
        return workAreaTo;
    }


    @Override
    protected Object runWork() {
        Object from = null;
        Object to = null;
        try {
            from = workAreaFrom.get();
        } catch (InterruptedException e) {
        }
        if (from == null) {
            //do nothing;
        } else if (from == Workshop.STOP_FALG) {
            //shutdown
        } else {
            to = middleman.process(from);
            try {
                workAreaTo.put(to);
            } catch (InterruptedException e) {
            }
        }
        // When there is no output, the input is returned, so a null or stop flag taken from the
        // input still ends the base loop.
        if (to != null) {
            return to;
        } else {
            return from;
        }
    }
}
