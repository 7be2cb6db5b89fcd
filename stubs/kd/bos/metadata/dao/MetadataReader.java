/*
 * Stand-in of the host platform: loads a design row, rebuilds the registered metadata from its
 * XML and row, then lets the model's DAO plug-in finish it. An app group reads the group's table
 * (table_group).
 */
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.DataEntityType.DataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataReader {

    private boolean colloctionIgnorePKValue;
    private String appGroup;

    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
        this.colloctionIgnorePKValue = colloctionIgnorePKValue;
    }

    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }

    public AbstractMetadata readMeta(String id, IDataEntityType designType, boolean runtime, boolean isBaseMeta) {
        DataEntityType type = (DataEntityType) designType;
        String table = StringUtils.isBlank(appGroup) ? type.getAlias() : type.getAlias() + "_" + appGroup;
        DesignMeta designMeta = DB.query(DBRoute.meta, "SELECT * FROM " + table + " WHERE FId = ?", new Object[] { id }, rs -> {
            if (!rs.next()) {
                return null;
            }
            DesignMeta row = (DesignMeta) type.createInstance();
            for (DataEntityProperty p : type.getProperties()) {
                p.setValue(row, rs.getObject(p.getColumn()));
            }
            return row;
        });
        if (designMeta == null) {
            return null;
        }
        DomainModelType model = DomainModelType.getByDesignMeta(type.getJavaType());
        AbstractMetadata meta = (AbstractMetadata) new MetadataSerializer(model.getName()).deserializeFromXml(designMeta.getDataXml(), null);
        meta.convertFromDesignMeta(designMeta);
        ((IMetadataDaoPlugIn) model.newInstance("daoPlugin")).afterReadMeta(meta);
        return meta;
    }
}
