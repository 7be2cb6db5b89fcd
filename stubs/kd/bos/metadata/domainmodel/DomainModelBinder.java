/*
 * Stand-in of the host platform: binds a serializer to a domain model, which gives the class
 * new metadata is read into.
 */
package kd.bos.metadata.domainmodel;

public class DomainModelBinder {

    private final DomainModelType domainModel;

    public DomainModelBinder(DomainModelType domainModel) {
        this.domainModel = domainModel;
    }

    public Object createMetadata() {
        return domainModel.newInstance("metadata");
    }
}
