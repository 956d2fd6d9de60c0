/*
 * Factory whose create and createList each return a new empty ArrayList on every call.
 */
package config;

import util.misc.Factory;

import java.util.ArrayList;
import java.util.List;

class ArrayListFactory implements Factory {
    @Override public Object create(){
        return createList();
    }
    public List createList(){
        return new ArrayList();
    }
}
