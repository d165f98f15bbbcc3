/*
 * Serves the main frame of the web console: the menu, top bar and desktop pages, notice viewing
 * and listing, and the per-user display style. Page methods fill request attributes from the
 * current operator in PlatformSecurityContext and from the injected managers, then return
 * "success" as the result name; changeUserStyle instead answers an AJAX call with plain text.
 * Pages get their style from getUserStyle4User, which falls back to the first configured style.
 * Changing the style updates the database, the in-memory operator, the session and a cookie, in
 * that order. All setters must be called before any action method runs.
 */
package com.ralvalor.tiger.security.web.action;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial;
import com.ralvalor.tiger.log.PlatformLogger;
import com.ralvalor.tiger.log.PlatformLoggerFactory;
import com.ralvalor.tiger.security.SecurityPreferenceUtils;
import com.ralvalor.tiger.security.SecurityPreferenceUtils.SystemStyle;
import com.ralvalor.tiger.security.entity.ByteData;
import com.ralvalor.tiger.security.entity.DepartmentObjectMapper;
import com.ralvalor.tiger.security.entity.NoticeVo;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.SysNotice;
import com.ralvalor.tiger.security.manager.ByteDataManager;
import com.ralvalor.tiger.security.manager.NoticeManager;
import com.ralvalor.tiger.security.manager.UserManager;
import com.ralvalor.tiger.security.service.DepartmentService;
import com.ralvalor.tiger.security.service.SecurityCoreServiceSearcheBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 初始化导航菜单、用户信息、快捷菜单。
 */
public class MainAction extends BaseAction {
	private static final long serialVersionUID = 1L;

	protected static final Log logger = LogFactory.getLog(MainAction.class);

	protected PlatformLogger PlatformLogger = PlatformLoggerFactory.getPlatformLogger(getClass());
	private SecurityCoreServiceSearcheBean securityCoreServiceSearcheBean;
	private UserManager userManager;
	private NoticeManager noticeManager;
	private ByteDataManager byteDataManager;
	private DepartmentService<? super Object> departmentService;
	/**
	 * Not injected on its own: setDepartmentService fills it from the service, and viewNotice
	 * needs it to resolve organisation names.
	 */
	DepartmentObjectMapper<? super Object> departmentObjectMapper;
	/**
	 * 更改用户使用的样式
	 * @throws Exception
	 */
	public void changeUserStyle() throws Exception{
		String style = getRequest().getParameter("userStyle");
		Map<String, SystemStyle> sysStyleDef = SecurityPreferenceUtils.getSysStyleDefine();
		// Only names that are keys of the configured style map are accepted. A null or unknown
		// name goes to the else branch, which replies with a different message for a blank name
		// than for an unknown one.
		if (sysStyleDef.containsKey(style)) {
			Operator currOperator = PlatformSecurityContext.getCurrentOperator();
			// The stored value is written first. The in-memory operator is then updated so later
			// pages in this login see the new style without reloading the operator.
			userManager.updateUserStyle(currOperator.getOperatorId(), style);
			//立即更新内存中的样式值
			currOperator.setStyle(style);
			//记住设置的样式
			rememberStyle(style, true, true);
			// Success is the bare word "success"; failures are prefixed with "ajax:", which the
			// calling page tells apart from it.
			ajaxOutPutText("success");
		} else {
			if(StringUtils.isBlank(style)){
				ajaxOutPutText("ajax:请求参数‘userStyle’样式名为空。");
			}else{
				ajaxOutPutText("ajax:样式名“"+style+"”不存在。");
			}
		}

	}
	/**
	 * 转向用户自定义样式的页面</br>
	 * 准备数据，供页面获取配置样式的列表，进行选择更换。
	 * @return
	 * @throws Exception
	 */
	public String enterChangeUserStyle() throws Exception {
		Map<String, SystemStyle> sysStyleDef = SecurityPreferenceUtils.getSysStyleDefine();
		// Only the SystemStyle values are exposed, so the page builds its choice list from the
		// style objects themselves rather than the map keys.
		getRequest().setAttribute("sysStyleDef", sysStyleDef.values());
		return "success";
	}


	public String menu() throws Exception {
		setAttribute("userStyle", getUserStyle4User());
		setAttribute("rootMenuID", "ROOT");
		// The tree map is rendered starting from the "ROOT" id set just above, so the two
		// attributes must agree.
		setAttribute("childrenMenuItems",PlatformSecurityContext.getTreeMenuItems());
		return "success";
	}
	/**
	 * 获取当前用户，时间数据
	 * @return
	 */
	public String top() {
		Operator currOperator = PlatformSecurityContext.getCurrentOperator();
		//获取当前时间
		 Calendar cal=Calendar.getInstance();
		 // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
		 // indexes this array; Sunday maps to index 0.
		 String [] weekStr={"日","一","二","三","四","五","六"};
		 StringBuffer currTime=new StringBuffer();
		 currTime.append("今天是").append(cal.get(Calendar.YEAR));
		 // Calendar.MONTH is zero-based, hence the +1. For example, 5 March on a Tuesday builds
		 // the year, then 3月5日, then 星期二.
		 currTime.append("年").append((cal.get(Calendar.MONTH)+1)).append("月");
		 currTime.append(cal.get(Calendar.DATE)).append("日");
		 currTime.append("星期").append(weekStr[cal.get(Calendar.DAY_OF_WEEK)-1]);

		setAttribute("userStyle", getUserStyle4User());
		setAttribute("currUserName",currOperator.getName());
		setAttribute("isAdmin",currOperator.isAdministrator());
		setAttribute("currTime",currTime.toString());


		return "success";
	}

	/**
	 * <b>生成桌面信息:</b><p/>
	 * 常用菜单、快捷菜单、在线用户、可授予的角色以及公告。
	 */
	public String desktop() {
		//生成常用的功能节点;
		UserAuthorizationMenuManagerial authorizationMenuManagerial = PlatformSecurityContext.getUserAuthorizationMenuManagerial();
		// Commonly used and shortcut items both come from the same per-user authorization object,
		// which also supplies listArguments further down.
		Collection<IMenuItem> commonlyMenuItems = authorizationMenuManagerial.getCommonlyUsedMenuItems();
		//添加快捷功能
		Collection<IMenuItem> shortMenuItems = authorizationMenuManagerial.getShortcutMenuItems();
		setAttribute("commonlyMenuItems",commonlyMenuItems);
		setAttribute("shortMenuItems",shortMenuItems);

		//获取在线用户
		setAttribute("operators", securityCoreServiceSearcheBean.getBean().getOnlineOperator());

		// 用户下普通用户可以生成的角色信息
		String[] canOperatorRoleNames = PlatformSecurityContext.getCurrentOperatorRoles();
		// Roles the current operator may grant, looked up by operator id; shown next to the role
		// names the operator holds.
		Collection<Role> canGrantRoleNames = userManager.searchAllGrantUserRoles(PlatformSecurityContext.getCurrentOperator().getOperatorId());

		Collection<Condition> conditions = new ArrayList<Condition>();
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		String orgId = currentOperator.getOrganization();
		if (StringUtils.isNotBlank(orgId)){
			// A non-blank organisation must parse as a long, or Long.parseLong throws and the page
			// fails. Notices of that organisation and notices with no organisation (global) are
			// both shown. With no organisation there is no filter at all.
			conditions.add(Conditions.or(Conditions.eq("orgId", Long.parseLong(orgId)), Conditions.isNull("orgId")));
		}
		// The sort is added as a condition after the filter, so newest notices by id come first.
		conditions.add(Conditions.desc("id"));

		// The paging arguments 0 and 10 bound the desktop to a short list; showMore lists
		// everything.
		Pagination<SysNotice> noticesPagination = noticeManager.findAll(0,10,conditions.toArray(new Condition[0]));
		setAttribute("notices", noticesPagination);

		setAttribute("canOperatorRoleNames",canOperatorRoleNames);
		setAttribute("canGrantRoles",canGrantRoleNames);

		setAttribute("listArguments", authorizationMenuManagerial.getInputArguments());
		setAttribute("userStyle", getUserStyle4User());

		return "success";
	}

	/**
	 * 从cookie中获取用户样式
	 * @return
	 */
	protected String getUserStyle4Cookie() {
		String userStyle = null;
		// getCookies returns null when the request carries none, hence the guard.
		Cookie[] cookies = getRequest().getCookies();
		if(cookies!=null) {
			for (Cookie cookie : cookies) {
				// The first cookie with this name wins. The name is the same key rememberStyle
				// writes to the session and cookie.
				if(cookie!=null && "userViewStyleKey".equals(cookie.getName())){
					userStyle = cookie.getValue();
					break;
				}
			}
		}
		return userStyle;
	}
	/**
	 * 获取用户设定的样式
	 * @return
	 */
	protected String getUserStyle4User() {
		//获取用户存储的样式,如果已经存在样式，则返回；否则默认样式
		String userStyle = PlatformSecurityContext.getCurrentOperator().getStyle();
		// Blank covers null, empty and whitespace-only stored styles.
		if(StringUtils.isBlank(userStyle)){
			userStyle = getDefaultStyle();
		}
		return userStyle;
	}
	/**
	 * 获取默认样式
	 * @return
	 */
	protected String getDefaultStyle() {
		Map<String, SystemStyle> sysStyleDef = SecurityPreferenceUtils.getSysStyleDefine();
		// The default is the first key in the style map's iteration order. An empty map makes
		// next() throw NoSuchElementException.
		return sysStyleDef.keySet().iterator().next();
	}

	/**
	 * 记住设置的样式值，用以下次默认设置样式
	 * @param userStyle 样式名称，不存在时使用第一个配置的样式
	 * @param remember2Session 是否记录样式名称到session
	 * @param remember2Cookie 是否记录样式名称到cookie
	 */
	@SuppressWarnings("unchecked")
	protected void rememberStyle(String userStyle,boolean remember2Session,boolean remember2Cookie){
		Map<String, SystemStyle> sysStyleDef = SecurityPreferenceUtils.getSysStyleDefine();
		// An unknown or null name is replaced by that same first-key default, so the session and
		// cookie only ever hold a configured style.
		if(!sysStyleDef.containsKey(userStyle)){
			userStyle = sysStyleDef.keySet().iterator().next();
		}
		if(remember2Session){
			getRequest().getSession().setAttribute("userViewStyleKey", userStyle);
		}
		if(remember2Cookie){
			Cookie cookie = new Cookie("userViewStyleKey", userStyle);
			// The validity setting is in days and setMaxAge takes seconds. For example, 30 days
			// gives 30 × 86400 = 2,592,000 seconds.
			cookie.setMaxAge(SecurityPreferenceUtils.getCookiesValidity() * 24 * 60 * 60);
			getResponse().addCookie(cookie);
		}

	}

	/**
	 * 查看公告
	 * @return
	 */
	public String viewNotice(){
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		setAttribute("isAdmin",currentOperator.isAdministrator());
		// The notice id comes from the dataid parameter. Its content field is the key of a
		// ByteData record holding the body bytes.
		Long dataid = getLongParameter("dataid");
		SysNotice notice = (SysNotice)noticeManager.findById(dataid);
		ByteData byteData = byteDataManager.get(notice.getContent());
		NoticeVo vo = new NoticeVo();
		vo.setTitle(notice.getTitle());
		vo.setOrgId(notice.getOrgId());
		vo.setCreateTime(notice.getCreateTime());
		if(byteData.getBytes()!=null) {
			try {
				// The body is decoded as UTF-8. If that charset were unsupported, the platform
				// default charset is used instead. A null byte array leaves the content unset.
				vo.setContent(new String(byteData.getBytes(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				logger.error(null, e);
				vo.setContent(new String(byteData.getBytes()));
			}
		}
		if(notice.getOrgId() != null){
			// The organisation title is filled only when the department lookup finds an object;
			// otherwise orgName stays empty while orgId is still set.
			Object orgObj = departmentService.getDepartmentByID(notice.getOrgId());
			if(orgObj != null){
				vo.setOrgName(departmentObjectMapper.getTitle(orgObj));
			}
		}
		
		setAttribute("data",vo);
		return "success";
	}
	
	public String showMore(){
		List<SysNotice> notices = new ArrayList<SysNotice>();
		Operator currentOperator = PlatformSecurityContext.getCurrentOperator();
		String orgId = currentOperator.getOrganization();
		if (StringUtils.isNotBlank(orgId)){
			// Same organisation rule as the desktop notices, but sorted by createTime instead of
			// id and without a paging limit.
			notices = noticeManager.findByCondition(
					Conditions.desc("createTime"),
					Conditions.or(Conditions.eq("orgId", Long.parseLong(orgId)), Conditions.isNull("orgId")));
		}else {
			notices = noticeManager.findByCondition(Conditions.desc("createTime"));
		}
		setAttribute("notices",notices);
		return "success";
	}
	

	/**
	 * 注入用户管理Bean
	 * @param userManager
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}
	/**
	 * 注入全局获取信息Bean
	 * @param securityCoreServiceSearcheBean
	 */
	public void setSecurityCoreServiceSearcheBean(SecurityCoreServiceSearcheBean securityCoreServiceSearcheBean) {
		this.securityCoreServiceSearcheBean = securityCoreServiceSearcheBean;
	}
	
	

	public void setNoticeManager(NoticeManager noticeManager) {
		this.noticeManager = noticeManager;
	}
	public void setByteDataManager(ByteDataManager byteDataManager) {
		this.byteDataManager = byteDataManager;
	}
	/**
	 * 注入部门信息Bean
	 * @param departmentService
	 */
	public void setDepartmentService(DepartmentService<? super Object> departmentService) {
		this.departmentService = departmentService;
		// Depends on the order of calls: the mapper is taken from the service at injection time,
		// so a null service fails here.
		this.departmentObjectMapper = this.departmentService.getDepartmentObjectMapper();
	}
}
