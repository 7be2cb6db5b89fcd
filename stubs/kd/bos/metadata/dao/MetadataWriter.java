/*
 * Stand-in of the host platform: hands metadata to the DAO plug-in registered for the model.
 */
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataWriter {

    private final String modelType;

    public MetadataWriter(String modelType) {
        this.modelType = modelType;
    }

    public Map<String, Object> save(AbstractMetadata[] metadatas) {
        IMetadataDaoPlugIn plugIn = (IMetadataDaoPlugIn) DomainModelType.getDomainModelType(modelType, false).newInstance("daoPlugin");
        plugIn.save(metadatas);
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }
}
