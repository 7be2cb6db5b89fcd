/*
 * Stand-in of the host platform: the plug-in a domain model's metadata is saved and read through.
 * The default save writes each design row, with the metadata as XML, and its language rows.
 */
package kd.bos.metadata.dao;

import kd.bos.data.BusinessDataWriter;
import kd.bos.metadata.AbstractMetadata;

public interface IMetadataDaoPlugIn {

    default void save(AbstractMetadata[] metadatas) {
        for (AbstractMetadata meta : metadatas) {
            String xml = new MetadataSerializer(meta.getModelType()).buildDiffXml(meta, null, false);
            BusinessDataWriter.save(meta.getDesingerMetaType(), new Object[] { meta.convertToDesignMeta(xml) });
            if (meta.getDesingerMetaLType() != null) {
                BusinessDataWriter.save(meta.getDesingerMetaLType(), meta.convertToDesignMetaLs().toArray());
            }
        }
    }

    default void afterReadMeta(AbstractMetadata meta) {
    }
}
