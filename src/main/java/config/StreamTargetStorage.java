/*
 * Collection serializer that pairs a util.misc ArrayListFactory for the list with a
 * StreamTargetFactory for each element.
 */
package config;

import composite.CollectionSerializer;
import util.misc.ArrayListFactory;

public final class StreamTargetStorage extends CollectionSerializer {
    public StreamTargetStorage(){
        super( new ArrayListFactory(), new StreamTargetFactory() );
    }
}
