/*
 * Contract for objects that hold and expose a single model of type T.
 */
package com.tallalio.audio.data.interfaces;

public interface IModelContainer<T> {
    void setModel(T data);
    T getModel();
}
