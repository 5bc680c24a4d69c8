/*
 * Holds one stored file's metadata: ids, parent, owner, app, type, name, extension, size, hash,
 * thumbnail ids, break point, user ids, times and status. It extends JSONObjectAble. parseFile
 * builds an instance from a loosely typed map by turning each present value into text and parsing
 * it. fileCopy overlays the non-null fields of one instance onto another. equals compares ids
 * only, so two instances with the same id match whatever their other fields hold. The byte
 * constants give the codes used in the status and type fields.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.util.DateUtil;

import java.util.Date;
import java.util.Map;

public class File  extends JSONObjectAble{
	/**
	 * Codes for the status field, from 0 to 2.
	 */
	public static final byte STATUS_RECYCLED = 0;
    public static final byte STATUS_NORMAL = 1;
    public static final byte STATUS_TRANSFERRING = 2;

    /**
     * Codes for the type field, from 0 to 5. FILE is 1 and shares that value with STATUS_NORMAL,
     * so the field decides which meaning applies.
     */
    public static final byte USER_ROOT_DIRECTORY = 0;
    public static final byte FILE = 1;
    public static final byte NORMAL_DIRECTORY = 2;
    public static final byte LINK = 3;
    public static final byte ALBUM = 4;
    public static final byte APP_ROOT_DIRECTORY = 5;
    /**
     * The only field equals compares.
     */
    private Long id;
    private Long pid; // 父目录id
    private Long ownerId; // 文件所在区间
    private String appName; // 文件所在应用
    private Byte type; // 文件类型
    private String name; // 文件名称
    private String extension; // 扩展名
    private String mime; // 文件mime
    private Long size; // 文件大小
    private String hash; // 文件hash值
    private String dfsId; // 文件dfsId
    private String thumbnailId;
    private String thumbnail1616Id;
    private String thumbnail3232Id;
    private String thumbnail6464Id;
    private Long breakPoint; // 当前断点位置，只用于断点续传
    private Date readTime; // 最后访问时间
    private Long creatorId; // 创建人
    private Long updatorId; // 最后修改人
    private Date createTime; // 文件创建时间
    private Date updateTime; // 文件最新更新时间
    private Byte status; // 文件状态
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public Long getPid() {
			return pid;
		}
		public void setPid(Long pid) {
			this.pid = pid;
		}
		public Long getOwnerId() {
			return ownerId;
		}
		public void setOwnerId(Long ownerId) {
			this.ownerId = ownerId;
		}
		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public Byte getType() {
			return type;
		}
		public void setType(Byte type) {
			this.type = type;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getExtension() {
			return extension;
		}
		public void setExtension(String extension) {
			this.extension = extension;
		}
		public String getMime() {
			return mime;
		}
		public void setMime(String mime) {
			this.mime = mime;
		}
		public Long getSize() {
			return size;
		}
		public void setSize(Long size) {
			this.size = size;
		}
		public String getHash() {
			return hash;
		}
		public void setHash(String hash) {
			this.hash = hash;
		}
		public String getDfsId() {
			return dfsId;
		}
		public void setDfsId(String dfsId) {
			this.dfsId = dfsId;
		}
		public String getThumbnailId() {
			return thumbnailId;
		}
		public void setThumbnailId(String thumbnailId) {
			this.thumbnailId = thumbnailId;
		}
		public String getThumbnail1616Id() {
			return thumbnail1616Id;
		}
		public void setThumbnail1616Id(String thumbnail1616Id) {
			this.thumbnail1616Id = thumbnail1616Id;
		}
		public String getThumbnail3232Id() {
			return thumbnail3232Id;
		}
		public void setThumbnail3232Id(String thumbnail3232Id) {
			this.thumbnail3232Id = thumbnail3232Id;
		}
		public String getThumbnail6464Id() {
			return thumbnail6464Id;
		}
		public void setThumbnail6464Id(String thumbnail6464Id) {
			this.thumbnail6464Id = thumbnail6464Id;
		}
		public Long getBreakPoint() {
			return breakPoint;
		}
		public void setBreakPoint(Long breakPoint) {
			this.breakPoint = breakPoint;
		}
		public Date getReadTime() {
			return readTime;
		}
		public void setReadTime(Date readTime) {
			this.readTime = readTime;
		}
		public Long getCreatorId() {
			return creatorId;
		}
		public void setCreatorId(Long creatorId) {
			this.creatorId = creatorId;
		}
		public Long getUpdatorId() {
			return updatorId;
		}
		public void setUpdatorId(Long updatorId) {
			this.updatorId = updatorId;
		}
		public Date getCreateTime() {
			return createTime;
		}
		public void setCreateTime(Date createTime) {
			this.createTime = createTime;
		}
		public Date getUpdateTime() {
			return updateTime;
		}
		public void setUpdateTime(Date updateTime) {
			this.updateTime = updateTime;
		}
		public Byte getStatus() {
			return status;
		}
		public void setStatus(Byte status) {
			this.status = status;
		}
		/**
		 * Each key is looked up and, if its value is non-null, converted through its string form;
		 * absent or null keys leave the field null. For example, {"id": 42, "name": "a.txt"} gives
		 * id 42L and name "a.txt", with every other field null. Numbers and numeric strings both
		 * work, but non-numeric text makes parseLong or parseByte throw NumberFormatException.
		 */
		public static File parseFile(Map<?, ?> map) {
			File target=new File();
			if (map.get("id") != null) {
				target.setId(Long.parseLong(map.get("id").toString()));
			}
			if (map.get("pid") != null) {
				target.setPid(Long.parseLong(map.get("pid").toString()));
			}
			if (map.get("ownerId") != null) {
				target.setOwnerId(Long.parseLong(map.get("ownerId").toString()));
			}
			if (map.get("appName") != null) {
				target.setAppName(map.get("appName").toString());
			}
			if (map.get("type") != null) {
				// Byte.parseByte accepts only -128 to 127, so a type value of "300" throws
				// NumberFormatException.
				target.setType(Byte.parseByte(map.get("type").toString()));
			}
			if (map.get("name") != null) {
				target.setName(map.get("name").toString());
			}
			if (map.get("extension") != null) {
				target.setExtension(map.get("extension").toString());
			}
			if (map.get("mime") != null) {
				target.setMime(map.get("mime").toString());
			}
			if (map.get("size") != null) {
				target.setSize(Long.parseLong(map.get("size").toString()));
			}
			if (map.get("hash") != null) {
				target.setHash(map.get("hash").toString());
			}
			if (map.get("dfsId") != null) {
				target.setDfsId(map.get("dfsId").toString());
			}
			if (map.get("thumbnailId") != null) {
				target.setThumbnailId(map.get("thumbnailId").toString());
			}
			if (map.get("thumbnail1616Id") != null) {
				target.setThumbnail1616Id(map.get("thumbnail1616Id").toString());
			}
			if (map.get("thumbnail3232Id") != null) {
				target.setThumbnail3232Id(map.get("thumbnail3232Id").toString());
			}
			if (map.get("thumbnail6464Id") != null) {
				target.setThumbnail6464Id(map.get("thumbnail6464Id").toString());
			}
			if (map.get("breakPoint") != null) {
				target.setBreakPoint(Long.parseLong(map.get("breakPoint").toString()));
			}
			if (map.get("readTime") != null) {
				// The three date fields are parsed through DateUtil with the pattern yyyy-MM-dd
				// HH:mm:ss, after String.valueOf turns the raw value into text.
				target.setReadTime(DateUtil.getDateFromString(String.valueOf(map.get("readTime")), "yyyy-MM-dd HH:mm:ss"));
			}
			if (map.get("creatorId") != null) {
				target.setCreatorId(Long.parseLong(map.get("creatorId").toString()));
			}
			if (map.get("updatorId") != null) {
				target.setUpdatorId(Long.parseLong(map.get("updatorId").toString()));
			}
			if (map.get("createTime") != null) {
				target.setCreateTime(DateUtil.getDateFromString(String.valueOf(map.get("createTime")), "yyyy-MM-dd HH:mm:ss"));
			}
			if (map.get("updateTime") != null) {
				target.setUpdateTime(DateUtil.getDateFromString(String.valueOf(map.get("updateTime")), "yyyy-MM-dd HH:mm:ss"));
			}
			if (map.get("status") != null) {
				target.setStatus(Byte.parseByte(map.get("status").toString()));
			}
			return target;
		}
		/**
		 * Merges src into target. A null in src never clears target's value, and a null for either
		 * argument does nothing. Fields are assigned by reference, so the Date fields end up
		 * shared: changing a Date through one instance also changes it in the other.
		 */
		public static void fileCopy(File target,File src){
			if(target==null||src==null){
				return ;
			}
			if(src.getId()!=null){
				target.setId(src.getId());
			}
			if(src.getPid()!=null){
				target.setPid(src.getPid());
			}
			if(src.getOwnerId()!=null){
				target.setOwnerId(src.getOwnerId());
			}
			if(src.getAppName()!=null){
				target.setAppName(src.getAppName());
			}
			if(src.getType()!=null){
				target.setType(src.getType());
			}
			if(src.getName()!=null){
				target.setName(src.getName());
			}
			if(src.getExtension()!=null){
				target.setExtension(src.getExtension());
			}
			if(src.getMime()!=null){
				target.setMime(src.getMime());
			}
			if(src.getSize()!=null){
				target.setSize(src.getSize());
			}
			if(src.getHash()!=null){
				target.setHash(src.getHash());
			}
			if(src.getDfsId()!=null){
				target.setDfsId(src.getDfsId());
			}
			if(src.getThumbnailId()!=null){
				target.setThumbnailId(src.getThumbnailId());
			}
			if(src.getThumbnail1616Id()!=null){
				target.setThumbnail1616Id(src.getThumbnail1616Id());
			}
			if(src.getThumbnail3232Id()!=null){
				target.setThumbnail3232Id(src.getThumbnail3232Id());
			}
			if(src.getThumbnail6464Id()!=null){
				target.setThumbnail6464Id(src.getThumbnail6464Id());
			}
			if(src.getBreakPoint()!=null){
				target.setBreakPoint(src.getBreakPoint());
			}
			if(src.getReadTime()!=null){
				target.setReadTime(src.getReadTime());
			}
			if(src.getCreatorId()!=null){
				target.setCreatorId(src.getCreatorId());
			}
			if(src.getUpdatorId()!=null){
				target.setUpdatorId(src.getUpdatorId());
			}
			if(src.getCreateTime()!=null){
				target.setCreateTime(src.getCreateTime());
			}
			if(src.getUpdateTime()!=null){
				target.setUpdateTime(src.getUpdateTime());
			}
			if(src.getStatus()!=null){
				target.setStatus(src.getStatus());
			}
		}
		/**
		 * Only instances of File can be equal, and then only by id.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof File){
				return (this.getId().equals(((File) obj).getId()));
			}
			return false;
		}
    
    
}
