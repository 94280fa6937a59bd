/*
 * Contract for holders of a list of T that can replace the list, read it or add items to it.
 */
package com.tallalio.audio.data.interfaces;

import java.util.List;

public interface ICollectionContainer<T> {
    void setCollection(List<T> collection);
    List<T> getCollection();
    void appendCollection(List<T> collection);
}
