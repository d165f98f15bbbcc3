/*
 * Grid action for system notices: it lists, shows, adds and edits notices whose body text is kept
 * apart as a byte record. The listing runs through createConditions to filter rows and
 * dataToJSONObject to fill each row's organization name, taking it from the department service
 * when the notice has none. view and enterEdit load a notice, fetch its body bytes through
 * byteDataManager by the notice's content key, and hand a NoticeVo to the page. add and edit take
 * the posted form from the shared data field, read the body from a separate content parameter, and
 * reply with ajax text. setDepartmentService must run before departmentObjectMapper is used,
 * because it fills that field.
 */
package com.ralvalor.tiger.security.web.action;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.web.action.AbstractSimpleGridBaseAction;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.log.PlatformLogger;
import com.ralvalor.tiger.log.PlatformLoggerFactory;
import com.ralvalor.tiger.security.SecurityPreferenceUtils;
import com.ralvalor.tiger.security.entity.ByteData;
import com.ralvalor.tiger.security.entity.DepartmentObjectMapper;
import com.ralvalor.tiger.security.entity.NoticeVo;
import com.ralvalor.tiger.security.entity.SysNotice;
import com.ralvalor.tiger.security.manager.ByteDataManager;
import com.ralvalor.tiger.security.manager.NoticeManager;
import com.ralvalor.tiger.security.service.DepartmentService;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>简要描述</p>：系统公告信息管理
 * <p>详细描述</p>：系统公告信息管理
 * <p>类型名称</p>：NoticeAction
 */
public class NoticeAction extends AbstractSimpleGridBaseAction<SysNotice> {

	private static final long serialVersionUID = 1L;
	protected final transient Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Fallback organization name for list rows when neither the notice nor the department lookup
	 * gives a title.
	 */
	private static final String SYS_PLATFORM = "系统平台";
	
	/**
	 * This instance field has the same name as its type; by Java's name rules each
	 * PlatformLogger.isInfoEnabled or info call below goes to this field, which records audit
	 * entries for add and edit.
	 */
	protected PlatformLogger PlatformLogger=PlatformLoggerFactory.getPlatformLogger(getClass());
	
	
	/**
	 * 公告内容管理类
	 */
	private ByteDataManager byteDataManager;
	
	/**
	 * 部门服务类
	 */
	private DepartmentService<? super Object> departmentService;

	/**
	 * 部门系统包适配类
	 */
	DepartmentObjectMapper<? super Object> departmentObjectMapper;
	
	public SysNotice getData() {
		return (SysNotice) data;
	}

	public void setData(SysNotice data) {
		this.data = data;
	}


	@Override
	protected Serializable getObjectId(SysNotice obj) {
		return obj.getId();
	}


	@Override
	protected JSONObject dataToJSONObject(SysNotice data) {
		// Starts from fastjson's bean conversion of the whole notice, then overwrites orgName,
		// createTime and creator with display values.
		JSONObject jsonObj = (JSONObject) JSONObject.toJSON(data);
		String orgName = data.getOrgName();
		if(StringUtils.isNotBlank(orgName)){
			jsonObj.put("orgName", orgName);
		}else{
			// With no stored name, the department is looked up by orgId; a missing department or a
			// blank title makes the row show 系统平台.
			Object orgObj=departmentService.getDepartmentByID(data.getOrgId());
			if (orgObj != null){
				orgName = departmentObjectMapper.getTitle(orgObj);
			}
			if(StringUtils.isBlank(orgName)){
				jsonObj.put("orgName", SYS_PLATFORM);
			}else{
				jsonObj.put("orgName", orgName);
			}
		}
		// createTime is written as an ISO date only (yyyy-MM-dd), so the time of day is not sent
		// to the grid.
		jsonObj.put("createTime",DateFormatUtils.ISO_DATE_FORMAT.format(data.getCreateTime()));
		jsonObj.put("creator",data.getCreator());
		return jsonObj;
	}
	
	/**
	 * <p>简要描述</p>：(公告详情显示页)
	 * <p>详细描述</p> : (公告详情显示页)
	 * @return
	 */
	public String view(){
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		setAttribute("schoolId", currentOperator.getOrganization());
		setAttribute("isAdmin", currentOperator.isAdministrator());
		
		// The notice's content field is not the text itself but the key that byteDataManager uses
		// to find the stored body bytes.
		Long dataid = getLongParameter("dataid");
		SysNotice notice = (SysNotice)getManager().findById(dataid);
		ByteData byteData = byteDataManager.get(notice.getContent());

		NoticeVo vo = new NoticeVo();
		vo.setTitle(notice.getTitle());
		vo.setOrgId(notice.getOrgId());
		vo.setCreateTime(notice.getCreateTime());
		// Null bytes leave the content unset. Otherwise the bytes are decoded as UTF-8, with the
		// platform default charset used only if UTF-8 is reported unsupported.
		if (byteData.getBytes() != null) {	
		    try {
		    	vo.setContent(new String(byteData.getBytes(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				logger.error(null, e);
				vo.setContent(new String(byteData.getBytes()));
			}
		}
		//学校ID
		if (notice.getOrgId() != null){	
			Object orgObj = departmentService.getDepartmentByID(notice.getOrgId());
			if (orgObj != null){
				setAttribute("schoolName",departmentObjectMapper.getTitle(orgObj));
			}
		}else{
			setAttribute("schoolName","无");
		}
		setAttribute("data",vo);
		return "success";
	}
	
	/**
	 * <p>简要描述</p>：(进入公告添加页)
	 * <p>详细描述</p> : (进入公告添加页)
	 * @return
	 * @throws Exception
	 */
	public String enterAdd() throws Exception {
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		setAttribute("orgId", currentOperator.getOrganization());
		setAttribute("isAdmin", currentOperator.isAdministrator());
		setAttribute("allowUseDepartment", SecurityPreferenceUtils.allowUseDepartment());
		return "success";
	}
	
	/**
	 * <p>简要描述</p>：(添加公告信息)
	 * <p>详细描述</p> : (添加公告信息)
	 * @throws Exception
	 */
	public void add() throws Exception {
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		// Non-administrators always get their own organization, parsed as a Long from the
		// operator's organization string, whatever orgId the form posted. Administrators keep the
		// posted orgId. In both branches orgName is copied from the department title when a
		// department is found.
		if (!currentOperator.isAdministrator()) {
			data.setOrgId(Long.parseLong(currentOperator.getOrganization()));
			Object orgObj = departmentService.getDepartmentByID(Long.parseLong(currentOperator.getOrganization()));
			if (orgObj != null){
				data.setOrgName(departmentObjectMapper.getTitle(orgObj));
			}
		} else {
			data.setOrgId(data.getOrgId());
			Object orgObj = departmentService.getDepartmentByID(data.getOrgId());
			if (orgObj != null){
				data.setOrgName(departmentObjectMapper.getTitle(orgObj));
			}
		}
		
		// Creator fields are filled only for a non-null operator. createTime is always the
		// server's current time, never a posted value.
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		if (operator != null) {
			data.setCreatorId((Long) operator.getOperatorId());
			data.setCreator(operator.getName());
		}
		data.setCreateTime(new Date());
		
		// The body arrives as its own parameter and NoticeManager.save stores it together with the
		// notice. A blank body saves nothing and returns a message prefixed with ajax:.
		String content = getParameter("content");
		if (StringUtils.isNotBlank(content)) {	
			getNoticeManager().save(data, content);
			ajaxOutPutText("success");
			//保存成功日生日志
			if (PlatformLogger.isInfoEnabled()){
				PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(),
						"创建公告信息成功",
				    	new StringBuffer("公告信息Id为").append(data.getId())
						.append("公告信息标题为：")
						.append(data.getTitle()).toString());
			}
			
		} else {
			ajaxOutPutText("ajax:请输入公告内容！");
		}
	}
	
	/**
	 * <p>简要描述</p>：(进入公告编辑页)
	 * <p>详细描述</p> : (进入公告编辑页)
	 * @return
	 * @throws Exception
	 */
	public String enterEdit() throws Exception {
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		setAttribute("orgId", currentOperator.getOrganization());
		setAttribute("isAdmin", currentOperator.isAdministrator());
		
		NoticeVo vo = new NoticeVo();
		// Without a dataid the page gets an empty NoticeVo. Here the UTF-8 decode has no fallback,
		// so an encoding exception leaves the method as its declared Exception.
		String dataid = getParameter("dataid");
		if (StringUtils.isNotBlank(dataid)) {
			SysNotice notice = (SysNotice) getNoticeManager().findById(Long.valueOf(dataid));
            vo.setId(notice.getId());
			vo.setTitle(notice.getTitle());
			vo.setOrgId(notice.getOrgId());

			
			ByteData byteData = byteDataManager.get(notice.getContent());
			if (byteData.getBytes() != null) {
				vo.setContent(new String(byteData.getBytes(), "UTF-8"));	
			}
		}
		setAttribute("data", vo);
		setAttribute("allowUseDepartment", SecurityPreferenceUtils.allowUseDepartment());
	
		return "success";
	}
	
	/**
	 * <p>简要描述</p>：(修改公告详情)
	 * <p>详细描述</p> : (修改公告详情)
	 * @throws Exception
	 */
	public void edit() throws Exception {
		String content = getParameter("content");
		// 非管理员只能修改本机构的公告，机构保持不变（同添加）
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		if (!currentOperator.isAdministrator()) {
			// A non-administrator may edit only a notice whose stored orgId, turned into a string,
			// equals their organization; for example, stored orgId 12 matches organization "12".
			// The stored orgId then replaces the posted one, so these users cannot move a notice
			// to another organization.
			SysNotice stored = (SysNotice) getNoticeManager().findById(data.getId());
			if (stored == null || !String.valueOf(stored.getOrgId()).equals(currentOperator.getOrganization())) {
				ajaxOutPutText("ajax:只能修改本机构的公告！");
				return;
			}
			data.setOrgId(stored.getOrgId());
		}
		// Administrators keep the posted orgId. orgName is refreshed from the department title on
		// both paths before the update.
		Object orgObj = departmentService.getDepartmentByID(data.getOrgId());
		if (orgObj != null){
			data.setOrgName(departmentObjectMapper.getTitle(orgObj));
		}
		// The blank-body check runs after the ownership check, so a rejected non-administrator
		// gets the ownership message even when the body is empty too.
		if (StringUtils.isNotBlank(content)) {	
			getNoticeManager().updateNotice(data, content);
			//修改成功日生日志
			if (PlatformLogger.isInfoEnabled()){
				PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(),
						"修改公告信息成功",
				    	new StringBuffer("公告信息Id为").append(data.getId())
						.append("公告信息标题为：")
						.append(data.getTitle()).toString());
			}		
			ajaxOutPutText("success");
		} else {
			ajaxOutPutText("ajax:请输入公告内容！");
		}
	}
	
	/**
	 * 公告详情重新设值
	 */
	protected void setAttributeOnManager() throws Exception {
		// 平台操作员
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		// 所属组织Id;
		setAttribute("orgId", currentOperator.getOrganization());
		// 判断当前用户是否是系统管理员
		 Boolean isAdmin = currentOperator.isAdministrator();
		// Sets the same operator attributes as enterAdd, so any page built through the manager
		// sees the same flags.
		setAttribute("isAdmin", isAdmin);
		setAttribute("allowUseDepartment",SecurityPreferenceUtils.allowUseDepartment());
	}
	
	protected NoticeManager getNoticeManager() {
		return (NoticeManager) getManager();
	}
	
	/**
	 * 设置查询条件
	 */
	protected Collection<Condition> createConditions() throws Exception {
		// Date parameters come as yyyy-MM-dd and get a time appended before parsing with this
		// pattern, which widens each bound to a whole day: 00:00:00 for the start and 23:59:59 for
		// the end.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Collection<Condition> conditions = new ArrayList<Condition>();
		
		String noticeType = getParameter("noticeType");
		if (StringUtils.isNotBlank(noticeType)) {
			conditions.add(Conditions.eq("type", Integer.parseInt(noticeType)));
		}
		// Descending id ordering is always added, so the grid shows the newest notices first.
		conditions.add(Conditions.desc("id"));
		
		String data_title = getParameter("data_title");
		if (StringUtils.isNotBlank(data_title)) {
			conditions.add(Conditions.like("title", data_title));
		}

		String data_begintime = getParameter("data_begintime");
		if (StringUtils.isNotBlank(data_begintime)) {
			data_begintime += " 00:00:00";
			conditions.add(Conditions.ge("createTime", sdf.parse(data_begintime)));
		}
		
		String data_endtime = getParameter("data_endtime");
		if (StringUtils.isNotBlank(data_endtime)) {
			data_endtime += " 23:59:59";
			conditions.add(Conditions.le("createTime", sdf.parse(data_endtime)));
		}
		
		// An optional explicit organization filter from the search form.
		String data_orgId = getParameter("data_orgId");
		if (StringUtils.isNotBlank(data_orgId)) {
			conditions.add(Conditions.eq("orgId", Long.parseLong(data_orgId)));
		}
		//机构用户身份tab处理
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		String orgId = currentOperator.getOrganization();
		// Any operator with a non-blank organization gets a further orgId equality on that
		// organization, added after any data_orgId filter.
		if (StringUtils.isNotBlank(orgId)) {
			conditions.add(Conditions.eq("orgId", Long.parseLong(orgId)));
		}
		
		return conditions;
	}

	public void setByteDataManager(ByteDataManager byteDataManager) {
		this.byteDataManager = byteDataManager;
	}

	public void setDepartmentService(
			DepartmentService<? super Object> departmentService) {
		this.departmentService = departmentService;
		// The department mapper is taken from the injected service at this point, so it always
		// matches that service.
		departmentObjectMapper = this.departmentService.getDepartmentObjectMapper();
	}
	
}
