/*
 * Stand-in of the host platform: the metadata log service; the module takes it but writes nothing
 * to it.
 */
package kd.bos.service.metadata;

public class MetadataLogService {
}
