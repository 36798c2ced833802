/*
 * The view side of a view–presenter pair, which receives its presenter of type T.
 */
package com.telriren.liveness.cw.libproject.base;

public interface CwBaseView<T> {
    void setPresenter(T presenter);
}
