/*
 * Turns a flat list of convert rule metadata into a serializable tree of rule nodes that can be
 * passed through the open API, and turns a node back into metadata. BuildRuleTree calls
 * buildRuleNode for every rule. buildRuleNode stores the rule's design data as a JSON string built
 * from XML that the template derives against the parent rule, and also stores the rule's language
 * values as plain maps. BuildRuleTree then links every node under its parent or under a synthetic
 * root. buildTreeNodes renders the tree for a UI tree control. deserialize looks up parent ids
 * through the root and rebuilds each ancestor before it applies the node's own XML.
 */
package kd.bos.metadata.ctbotp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class CtRuleTreeNode implements Serializable {

    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this class.
     */
    private static final String BOS_CTBOTP_PLUGIN = "bos-ctbotp-formplugin";

    private static final long serialVersionUID = -83360075095010596L;
    
    @ApiParam("规则唯一标识")
    private String id;
    
    @ApiParam("名称")
    private String name;
    
    @ApiParam("父ID")
    private String parentId;
    
    /**
     * buildTreeNodeName compares this value with "2" and "1" to pick a label; any other value,
     * including null, gets the third label.
     */
    @ApiParam("类型")
    private String devType;
    
    @ApiParam("租户路线")
    private String tenantPath;

    /**
     * Holds the JSON of the DesignCtConvertRuleMeta built from the rule; a blank value makes
     * deserialize return null.
     */
    @ApiParam("设计时字符串")
    private String designJson;
    
    @ApiParam("开启状态")
    private boolean enabled;
    
    /**
     * buildRuleNode sets this to true only when the rule's ISV equals the current ISV id.
     */
    @ApiParam("是否能修改")
    private boolean canModify;
    
    /**
     * newed, changed and deleted start false in the full constructor; this class only stores and
     * returns them.
     */
    @ApiParam("新建")
    private boolean newed;
    
    @ApiParam("修改")
    private boolean changed;
    
    @ApiParam("删除")
    private boolean deleted;
    
    /**
     * 多语言词条
     */
    @ApiParam("多语言词条")
    private List<Map<String, Map<String, Object>>> localeItems = new ArrayList<>();
    
    /**
     * Holds the union of every language key found in localeItems; deserialize removes null and the
     * request language from this same set before it uses it.
     */
    @ApiParam("词条中含有的语种")
    private Set<String> localeIds = new HashSet<>();
    
    /**
     * Child nodes are keyed by rule id, so a second child with the same id replaces the first;
     * HashMap iteration gives the children no fixed order in the built trees.
     */
    private Map<String, CtRuleTreeNode> children = new HashMap<>();

    /**
     * Leaves every field at its declaration default: empty collections, null strings and false
     * flags.
     */
    @Deprecated
    public CtRuleTreeNode() {
    }
    
    /**
     * Children get a fresh empty map; enabled, canModify and the language data keep their defaults
     * until the setters are called.
     */
    public CtRuleTreeNode(String id, String name, String parentId, String devType, String tenantPath, String designJson) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.devType = devType;
        this.tenantPath = tenantPath;
        this.designJson = designJson;
        this.newed = false;
        this.changed = false;
        this.deleted = false;
        this.children = new HashMap<>();
    }

    
    public List<Map<String, Map<String, Object>>> getLocaleItems() {
        return localeItems;
    }

    public void setLocaleItems(List<Map<String, Map<String, Object>>> localeItems) {
        this.localeItems = localeItems;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }
    
    public String getTenantPath() {
        return tenantPath;
    }

    public void setTenantPath(String tenantPath) {
        this.tenantPath = tenantPath;
    }
    public String getDesignJson() {
        return designJson;
    }

    public void setDesignJson(String xml) {
        this.designJson = xml;
    }

    public Map<String, CtRuleTreeNode> getChildren() {
        return children;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Set<String> getLocaleIds() {
        return localeIds;
    }

    public void setLocaleIds(Set<String> localeIds) {
        this.localeIds = localeIds;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }
    
    public boolean isNewed() {
        return newed;
    }

    public void setNewed(boolean newed) {
        this.newed = newed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Indexes the rules by id first so that each rule's parent metadata can be found whatever the
     * list order; a later rule with a duplicate id replaces the earlier one in both maps.
     */
    public static CtRuleTreeNode BuildRuleTree(List<CtConvertRuleMetadata> ruleMetadatas) {
        // The root is synthetic: id "0", blank parent id, dev type "0", a localized label and
        // blank design JSON, so deserialize on it returns null.
        CtRuleTreeNode rootNode = new CtRuleTreeNode("0", ResManager.loadKDString("全部规则","CtConvertRuleEdit_48",BOS_CTBOTP_PLUGIN ),
                "","0", "","");
        String currentIsv = ISVService.getISVInfo().getId();
        
        Map<String, CtConvertRuleMetadata> ruleMap = new HashMap<>(16);
        for (CtConvertRuleMetadata ruleMetadata : ruleMetadatas) {
            ruleMap.put(ruleMetadata.getId(), ruleMetadata);
        }
        
        Map<String, CtRuleTreeNode> nodes = new HashMap<>(16);
        for (CtConvertRuleMetadata ruleMetadata : ruleMetadatas) {
            CtConvertRuleMetadata parentRuleMeta = null;
            // A blank parent id, or one that matches no rule in the list, leaves parentRuleMeta
            // null, and buildRuleNode then builds the XML with no parent.
            if (StringUtils.isNotBlank(ruleMetadata.getParentId()))
                parentRuleMeta = ruleMap.get(ruleMetadata.getParentId());
            CtRuleTreeNode node = buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
            nodes.put(ruleMetadata.getId(), node);
        }
        
        // Linking starts only after every node exists, so a child may come before its parent in
        // the input. A blank parent id puts the node under the root. A parent id that matches no
        // node attaches it nowhere, so that node and its subtree are absent from the returned
        // tree.
        for (CtRuleTreeNode node : nodes.values()) {
            if (StringUtils.isBlank(node.getParentId())) {
                rootNode.children.put(node.getId(), node);
            } else {
                CtRuleTreeNode parentNode = nodes.get(node.getParentId());
                if (parentNode != null) {
                    parentNode.getChildren().put(node.getId(), node);
                }
            }
        }
        return rootNode;
    }

    /**
     * Side effect: when the current ISV id equals the built-in literal and the rule has no ISV,
     * the rule's own ISV is set to that id, which then also makes canModify true.
     */
    public static CtRuleTreeNode buildRuleNode(CtConvertRuleMetadata parentRuleMeta,
            CtConvertRuleMetadata ruleMetadata, String currentIsv) {
        CtConvertRuleTemplate template = new CtConvertRuleTemplate();
        boolean isKingdee = StringUtils.equals(currentIsv, "kingdee");
        if (isKingdee && StringUtils.isBlank(ruleMetadata.getIsv()))
            ruleMetadata.setIsv(currentIsv);
        // The template builds the XML from the rule and its parent metadata; the XML is then
        // turned into design metadata and stored as JSON.
        String xml = template.buildDiffXml(ruleMetadata, parentRuleMeta, false);
        DesignCtConvertRuleMeta designMeta =(DesignCtConvertRuleMeta)ruleMetadata.convertToDesignMeta(xml);
        
        String designJson = SerializationUtils.toJsonString(designMeta);
        
        CtRuleTreeNode node = new CtRuleTreeNode(ruleMetadata.getId(), ruleMetadata.getName().toString(), ruleMetadata.getParentId(),
                ruleMetadata.getDevType(), ruleMetadata.getRuleElement().getTenantPath(), designJson);
        node.setEnabled(ruleMetadata.getRuleElement().isEnabled());
        
        // Copies each ILocaleValue into a plain map per property so that the node serializes
        // without those types; each value is cast to Map, so it must implement Map. Example: one
        // item whose single property holds two languages adds one map with one entry, and adds
        // those two keys to localeIds.
        List<Map<String, ILocaleValue<?>>> localeItems = ruleMetadata.getLocaleItems();
        Set<String> localeIds = new HashSet<>(10);
        List<Map<String, Map<String, Object>>> list = new ArrayList<>(10);
        for (Map<String, ILocaleValue<?>> localeMap : localeItems) {
            Map<String, Map<String, Object>> localeValues = new HashMap<>(16);
            for (Map.Entry<String, ILocaleValue<?>> data : localeMap.entrySet()) {
                localeIds.addAll(data.getValue().keySet());
                Map<String, Object> map = (Map<String, Object>)data.getValue();
                localeValues.put(data.getKey(), map);
            }
            list.add(localeValues);
        }
       
        node.setLocaleItems(list);
        node.setLocaleIds(localeIds);
        node.setCanModify(StringUtils.equals(ruleMetadata.getIsv(), currentIsv));
        return node;
    }


    /**
     * Builds the UI tree recursively, with every node expanded and labeled by buildTreeNodeName;
     * unlike buildTreeNode it sets no parent id.
     */
    public TreeNode buildTreeNodes() {
        TreeNode currNode = new TreeNode();
        currNode.setId(id);
        currNode.setText(buildTreeNodeName());
        currNode.setIsOpened(true);
        currNode.setChildren(new ArrayList<TreeNode>());
        for (CtRuleTreeNode child : this.children.values()) {
            TreeNode childNode = child.buildTreeNodes();
            currNode.addChild(childNode);
        }
        return currNode;
    }
    
    /**
     * Returns one node with no descendants and an empty child list; it carries the parent id
     * instead of nested children.
     */
    public TreeNode buildTreeNode() {
        TreeNode currNode = new TreeNode();
        currNode.setId(id);
        currNode.setText(buildTreeNodeName());
        currNode.setParentid(this.getParentId());
        currNode.setChildren(new ArrayList<TreeNode>());
        currNode.setIsOpened(true);
        return currNode;
    }
    

    /**
     * rootNode must contain this node's ancestors. Each ancestor is looked up by id and
     * deserialized recursively, one call per level, so the template gets a fully rebuilt parent. A
     * parent that is not found, or that has blank JSON, gives null parent metadata.
     */
    public CtConvertRuleMetadata deserialize(CtRuleTreeNode rootNode) {
        if (StringUtils.isBlank(this.designJson))
            return null;
        DesignCtConvertRuleMeta designMeta = SerializationUtils.fromJsonString(this.designJson, DesignCtConvertRuleMeta.class);
        String xml = designMeta.getDataXml();

        CtConvertRuleMetadata parentRuleMeta = null;
        if (StringUtils.isNotBlank(this.getParentId())) {
            CtRuleTreeNode parentRuleNode = rootNode.searchRule(this.getParentId());
            if (parentRuleNode != null)
                parentRuleMeta = parentRuleNode.deserialize(rootNode);
        }
        CtConvertRuleTemplate template = new CtConvertRuleTemplate();
        CtConvertRuleMetadata ruleMetadata = template.getMetadata(xml, parentRuleMeta);

        // LangWriter uses the serializer's binder for the rule's model type to write the language
        // values onto ruleMetadata.
        String modelType = ruleMetadata.getModelType();
        MetadataSerializer serializer = new MetadataSerializer(modelType);
        String curLocaleId = RequestContext.get().getLang().name();

        final LangWriter writer = new LangWriter(serializer.getBinder(), ruleMetadata, this.localeItems);
        // Only languages other than the current request language are passed to setLoaceValue. The
        // removal edits this node's own localeIds, so a second call sees the reduced set.
        this.localeIds.remove(null);
        this.localeIds.remove(curLocaleId);

        writer.setLoaceValue(new ArrayList<>(this.localeIds));
        // The design metadata is applied last, after the language values are written.
        ruleMetadata.convertFromDesignMeta(designMeta);
        return ruleMetadata;

    }
    
    /**
     * Walks the subtree depth-first in preorder, so each child comes before all of its
     * descendants; this node itself is left out.
     */
    public List<CtRuleTreeNode> mergeAllChildren() {
        List<CtRuleTreeNode> allList = new ArrayList<>();
        for (CtRuleTreeNode rule : this.children.values()) {
            allList.add(rule);
            allList.addAll(rule.mergeAllChildren());
        }
        return allList;
    }

    /**
     * This node's id is compared ignoring case, but descendants are compared exactly. The first
     * match in preorder wins, and null is returned when nothing matches. Each call flattens the
     * whole subtree again.
     */
    public CtRuleTreeNode searchRule(String ruleId) {
        if (this.id.equalsIgnoreCase(ruleId))
            return this;
        List<CtRuleTreeNode> allChildren = this.mergeAllChildren();
        for (CtRuleTreeNode rule : allChildren) {
            if (rule.getId().equals(ruleId))
                return rule;
        }
        return null;
    }

    /**
     * The label has the form name(dev,status). Example: a disabled rule with devType "1" gets its
     * name followed by the devType "1" label and the disabled label in parentheses.
     */
    private String buildTreeNodeName() {
        String status = "";
        if (isEnabled()) {
            status = ResManager.loadKDString("已启用", "CtConvertRuleEdit_49", BOS_CTBOTP_PLUGIN);
        } else {
            status = ResManager.loadKDString("已停用", "CtConvertRuleEdit_50", BOS_CTBOTP_PLUGIN);
        }
        String dev = "";
        if (StringUtils.equals(getDevType(), "2")) {
            dev = ResManager.loadKDString("扩展", "CtConvertRuleEdit_55", BOS_CTBOTP_PLUGIN);
        }
        else if (StringUtils.equals(getDevType(), "1")) {
            dev = ResManager.loadKDString("继承", "CtConvertRuleEdit_56", BOS_CTBOTP_PLUGIN);
        }
        else {
            dev = ResManager.loadKDString("原始", "CtConvertRuleEdit_57", BOS_CTBOTP_PLUGIN);
        }
        return String.format("%s(%s,%s)", getName(), dev,status);
    }

}
