/*
 * Declares the app's HTTP calls to the project-management and sales back end as Retrofit
 * endpoints, each returning an RxJava Observable that emits the decoded response. Read calls
 * return Result wrapping an ArrayList of model objects, a count, a flag or a status. Write calls
 * send a model or DTO as the JSON body, or ids and comments as query parameters, and return an
 * untyped Result. Most resources reuse one path, with GET to list, POST to add, PUT to update and
 * DELETE to remove. Relative paths resolve against the base URL of the Retrofit instance that
 * builds the service, while the two district lookups give absolute URLs that bypass it.
 */
package com.syrorix.pms.core.api;

import com.syrorix.net.model.Result;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.model.pms.AreaInfo;
import com.syrorix.pms.core.model.pms.AvgCostOfTeamInfo;
import com.syrorix.pms.core.model.pms.DailyInfo;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.ProjectScheduleInfo;
import com.syrorix.pms.core.model.pms.RoleOfProjectInfo;
import com.syrorix.pms.core.model.pms.SaProjectInfo;
import com.syrorix.pms.core.model.pms.TaskInfo;
import com.syrorix.pms.core.model.pms.TeamInfo;
import com.syrorix.pms.core.model.pms.UnsignedProjectInfo;
import com.syrorix.pms.core.model.sa.ContactsInfo;
import com.syrorix.pms.core.model.sa.CooperatorInfo;
import com.syrorix.pms.core.model.sa.CustomerInfo;
import com.syrorix.pms.core.model.sa.DistrictInfo;
import com.syrorix.pms.core.model.sa.DistrictResult;
import com.syrorix.pms.core.model.sa.OperationDTO;
import com.syrorix.pms.core.model.sa.OperationInfo;
import com.syrorix.pms.core.model.sa.PartnerInfo;
import com.syrorix.pms.core.model.sa.ProductInfo;
import com.syrorix.pms.core.model.sa.ProjectSaDTO;
import com.syrorix.pms.core.model.sa.ProjectSaInfo;
import com.syrorix.pms.core.model.sa.RoutineDTO;
import com.syrorix.pms.core.model.sa.RoutineInfo;
import com.syrorix.pms.core.model.sa.SaLogInfo;
import com.syrorix.pms.core.model.sa.VisitsDTO;
import com.syrorix.pms.core.model.sa.VisitsInfo;
import com.syrorix.pms.core.model.sign.SignInfo;
import com.syrorix.pms.core.model.sign.StatusInfo;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Retrofit turns each method into a call only when the returned Observable is subscribed, so
 * nothing is sent until then. Retrofit drops a query parameter whose value is null, so null String
 * or Boolean filters such as mine and completed are left out of the request, but the int paging
 * pair pi and ps is always sent. GET api/projects backs both projectsByUser and projectsBySa, with
 * different query keys and element types, and PUT api/projects takes either ProjectInfo or
 * ProjectSaDTO. The overloads districts and updateMissionUser differ only in their parameters.
 */
public interface PmsApiService {

    /// 高德地图 区域信息 api
    @GET("https://restapi.amap.com/v3/config/district")
    Observable<DistrictResult> districts(@Query("key") String key, @Query("keywords") String keywords, @Query("subdistrict") String subdistrict);

    // 查询 app 开关状态
    @GET("api/switch")
    Observable<Result<Boolean>> appSwitch();

    // 区域信息 api
    @GET("http://203.0.113.10:48888/common-apps/api/sa/query/districts")
    Observable<Result<ArrayList<DistrictInfo>>> districts();

    //查询日志
    @GET("api/logs")
    Observable<Result<ArrayList<SaLogInfo>>> logs(
            @Query("filter") String filter,
            @Query("userId") String userId,
            @Query("startDate") String startDate,
            @Query("endDate") String endDate);

    // 员工考勤日志查询接口
    @GET("api/sign/logs")
    Observable<Result<ArrayList<SignInfo>>> signLogs(
            @Query("userId") String userId,
            @Query("startDate") String startDate,
            @Query("endDate") String endDate,
            @Query("type") String type,
            @Query("pi") int pi,
            @Query("ps") int ps);

    // 员工是否允许位置同步到pms接口
    @GET("api/sign/sync/status")
    Observable<Result<StatusInfo>> syncStatus(
            @Query("userId") String userId,
            @Query("deptId") String deptId,
            @Query("lon") double lon,
            @Query("lat") double lat);

    // 查询用户角色
    @GET("api/user/roles")
    Observable<Result<ArrayList<String>>> roles(
            @Query("userId") String userId);

    // 查询项目, 可查指定用户的项目
    @GET("api/projects")
    Observable<Result<ArrayList<ProjectInfo>>> projectsByUser(
            @Query("userId") String userId,
            @Query("filter") String filter,
            @Query("pi") int pi,
            @Query("ps") int ps);

    // sa 添加项目
    @POST("api/projects")
    Observable<Result> addProjectsBySa(
            @Body ProjectSaDTO projectSaDTO);

    // sa 查询项目
    @GET("api/projects")
    Observable<Result<ArrayList<ProjectSaInfo>>> projectsBySa(
            @Query("filter") String filter,
            @Query("createBy") String createBy,
            @Query("pi") int pi,
            @Query("ps") int ps);

    // sa 更新项目
    @PUT("api/projects")
    Observable<Result> updateProjectsBySa(
            @Body ProjectSaDTO projectSaDTO);

    // 更新项目信息
    @PUT("api/projects")
    Observable<Result> updateProjects(
            @Body ProjectInfo projectInfo);

    // 领取项目
    @PUT("api/pendingProjects")
    Observable<Result> claimProjects(
            @Body ProjectInfo projectInfo);


    // 查询未认领的项目
    @GET("api/pendingProjects")
    Observable<Result<ArrayList<ProjectInfo>>> unclaimedProjects(
            @Query("userId") String userId,
            @Query("filter") String filter,
            @Query("pi") int pi,
            @Query("ps") int ps);

    // 查询模块
    @GET("api/modules")
    Observable<Result<ArrayList<ModuleInfo>>> modules(
            @Query("projectId") String projectId,
            @Query("userId") String userId);

    // 增加模块
    @POST("api/modules")
    Observable<Result> addModule(
            @Body ModuleInfo moduleInfo);

    // 更新模块
    @PUT("api/modules")
    Observable<Result> updateModule(
            @Body ModuleInfo moduleInfo);

    // 删除 modules
    @DELETE("api/modules")
    Observable<Result> deleteModule(@Query("moduleId") String moduleId, @Query("modifyBy") String modifyBy);

    // 查询成员
    @GET("api/members")
    Observable<Result<ArrayList<MemberInfo>>> members(
            @Query("projectId") String projectId);

    // 新开成员
    @POST("api/members")
    Observable<Result> addUser(
            @Body MemberInfo memberInfo);


    // 更新成员角色
    @PUT("api/members")
    Observable<Result> updateMissionUser(
            @Body MemberInfo memberInfo);

    // 删除 member
    @DELETE("api/members")
    Observable<Result> deleteUser(@Query("memberId") String memberId, @Query("modifyBy") String modifyBy);

    // 查询角色
    @GET("api/projectRoles")
    Observable<Result<ArrayList<RoleOfProjectInfo>>> projectRoles();

    // 查询任务
    @GET("api/tasks")
    Observable<Result<ArrayList<TaskInfo>>> todos(
            @Query("projectId") String projectId,
            @Query("userId") String userId,
            @Query("nodeId") String nodeId,
            @Query("filter") String filter,
            @Query("pi") int pi,
            @Query("ps") int ps);

    // 启动任务
    @PUT("api/tasks/initiate")
    Observable<Result> updateMission(@Body TaskInfo taskInfo);

    // 开始任务
    @POST("api/tasks/begin")
    Observable<Result> begin(@Query("taskId") String taskId,
              @Query("comment") String comment);

    // 完成任务
    @POST("api/tasks/complete")
    Observable<Result> complete(@Query("taskId") String taskId,
                @Query("comment") String comment);

    // 重点关注任务
    @POST("api/tasks/focus")
    Observable<Result> focus(@Query("taskId") String taskId,
             @Query("comment") String comment);

    // 审批任务
    @POST("api/tasks/confirm")
    Observable<Result> confirm(@Query("taskId") String taskId,
               @Query("comment") String comment,
               @Query("result") String result);

    // 审批任务(未签约项目)
    @POST("api/unsigned-projects/approve")
    Observable<Result> approve(@Query("taskId") String taskId,
                @Query("comment") String comment,
                @Query("result") String result);

    // 查询待办包含的模块的任务数
    @GET("api/tasks/todo/count")
    Observable<Result<Integer>> tasksTodoCount(@Query("userId") String userId);

    // 查询待办包含的未签约项目任务数
    @GET("api/unsigned-projects/todo/count")
    Observable<Result<Integer>> unsignedProjectsTodoCount(@Query("userId") String userId);

    // 更新任务负责人
    @POST("api/tasks/updateMissionUser")
    Observable<Result> updateMissionUser();

    // 清除任务负责人
    @DELETE("api/tasks/updateMissionUser")
    Observable<Result> deleteMission();

    // 查询销售日报
    @GET("api/dailies")
    Observable<Result<ArrayList<DailyInfo>>> dailys(
            @Query("projectId") String projectId,
            @Query("userId") String userId,
            @Query("startDate") String startDate,
            @Query("endDate") String endDate,
            @Query("pi") int pi,
            @Query("ps") int ps);

    // 增加销售日报
    @POST("api/dailies")
    Observable<Result> addDaily(
            @Body DailyInfo dailyInfo);

    // 更新销售日报
    @PUT("api/dailies")
    Observable<Result> updateDaily(@Body DailyInfo dailyInfo);

    // 删除 daily
    @DELETE("api/dailies")
    Observable<Result> deleteDaily(@Query("id") String id, @Query("modifyBy") String modifyBy);

    // 增加访问记录
    @POST("api/visits")
    Observable<Result> addVisit(@Body VisitsDTO visitsDTO);

    // 查询访问记录
    @GET("api/visits")
    Observable<Result<ArrayList<VisitsInfo>>> visit(@Query("id") String id);

    // 更新访问记录
    @PUT("api/visits")
    Observable<Result> updateVisit(@Body VisitsDTO visitsDTO);

    // 查询计划
    @GET("api/schedules")
    Observable<Result<ArrayList<ProjectScheduleInfo>>> listSchedules(@Query("projectId") String projectId);

    // 增加计划
    @POST("api/schedules")
    Observable<Result> addSchedule(@Body ProjectScheduleInfo projectScheduleInfo);

    // 查询团队
    @GET("api/teams")
    Observable<Result<ArrayList<TeamInfo>>> teams();

    // 查询人员
    @GET("api/users")
    Observable<Result<ArrayList<UserInfo>>> users(
            @Query("filter") String filter);

    // 通过组织查询人员
    @GET("api/user/users")
    Observable<Result<ArrayList<UserInfo>>> usersByDept(
            @Query("departmentId") String departmentId);

    // 查询所在大区下销售
    @GET("api/sales")
    Observable<Result<ArrayList<UserInfo>>> sales(
            @Query("areaId") String areaId);

    // 查询权限项
    @GET("api/operations")
    Observable<Result<ArrayList<OperationInfo>>> operation(
            @Query("id") String id);

    // 增加权限项
    @POST("api/operations")
    Observable<Result> addOperation(
            @Body OperationDTO operationDTO);

    // 更新某个权限项
    @PUT("api/operations")
    Observable<Result> updateOperation(
            @Body OperationDTO operationDTO);

    // 查询流程
    @GET("api/routines")
    Observable<Result<ArrayList<RoutineInfo>>> routine(
            @Query("id") String id);

    // 增加流程
    @POST("api/routines")
    Observable<Result> addRoutine(
            @Body RoutineDTO routineDTO);

    // 更新某个流程
    @PUT("api/routines")
    Observable<Result> updateRoutine(
            @Body RoutineDTO routineDTO);

    // 查询所有的产品
    @GET("api/products")
    Observable<Result<ArrayList<ProductInfo>>> products(
            @Query("filter") String filter,
            @Query("pi") int pi,
            @Query("ps") int ps);

    //查询所有的大区
    @GET("api/areas")
    Observable<Result<ArrayList<AreaInfo>>> areas(
            @Query("filter") String filter,
            @Query("pi") int pi,
            @Query("ps") int ps);

    // 查询所有的未签约项目
    @GET("api/unsigned-projects")
    Observable<Result<ArrayList<UnsignedProjectInfo>>> listUnsignedProjects(@Query("userId") String userId,
                                                                            @Query("mine") Boolean mine,
                                                                            @Query("completed") Boolean completed,
                                                                            @Query("filter") String filter,
                                                                            @Query("pi") int pi,
                                                                            @Query("ps") int ps);
    //获取项目简报
    @GET("api/sa/projects")
    Observable<Result<ArrayList<SaProjectInfo>>> saProjects(@Query("userId") String userId,
                                                            @Query("filter") String filter,
                                                            @Query("pi") int pi,
                                                            @Query("ps") int ps);
    //未签约项目申请
    @POST("api/unsigned-projects/apply")
    Observable<Result> initiateUnsignedProject(@Body UnsignedProjectInfo unsignedProjectInfo);

    //未签约项目申请更新修改
    @PUT("api/unsigned-projects/apply")
    Observable<Result> updateUnsignedProject(@Body UnsignedProjectInfo unsignedProjectInfo);


    //查询所有的伙伴信息
    @GET("api/partners")
    Observable<Result<ArrayList<PartnerInfo>>> partners(
            @Query("filter") String filter,
            @Query("createBy") String createBy,
            @Query("pi") int pi,
            @Query("ps") int ps);

    //增加伙伴信息
    @POST("api/partners")
    Observable<Result> addPartners(
            @Body PartnerInfo partnerInfo);

    //更新伙伴信息
    @PUT("api/partners")
    Observable<Result> updatePartners(
            @Body PartnerInfo partnerInfo);


    //查询所有的vendor联系人信息
    @GET("api/cooperator-contacts")
    Observable<Result<ArrayList<ContactsInfo>>> cooperatorContacts(
            @Query("filter") String filter,
            @Query("createBy") String createBy,
            @Query("cooperatorId") String cooperatorId,
            @Query("pi") int pi,
            @Query("ps") int ps);

    //增加vendor联系人信息
    @POST("api/cooperator-contacts")
    Observable<Result> addCooperatorContacts(
            @Body ContactsInfo contactsInfo);

    //更新vendor联系人信息
    @PUT("api/cooperator-contacts")
    Observable<Result> updateCooperatorContacts(
            @Body ContactsInfo contactsInfo);

    //查询所有的vendor信息
    @GET("api/cooperators")
    Observable<Result<ArrayList<CooperatorInfo>>> cooperators(
            @Query("filter") String filter,
            @Query("createBy") String createBy,
            @Query("pi") int pi,
            @Query("ps") int ps);

    //增加vendor信息
    @POST("api/cooperators")
    Observable<Result> addCooperators(
            @Body CooperatorInfo cooperatorInfo);

    //更新vendor信息
    @PUT("api/cooperators")
    Observable<Result> updateCooperators(
            @Body CooperatorInfo cooperatorInfo);

    //查询所有的客户信息
    @GET("api/customers")
    Observable<Result<ArrayList<CustomerInfo>>> customers(
            @Query("filter") String filter,
            @Query("createBy") String createBy,
            @Query("pi") int pi,
            @Query("ps") int ps);

    //增加客户信息
    @POST("api/customers")
    Observable<Result> addCustomer(@Body CustomerInfo customerInfo);

    //更新客户信息
    @PUT("api/customers")
    Observable<Result> updateCustomer(@Body CustomerInfo customerInfo);

    //查询所有的客户联系人信息
    @GET("api/customer-contacts")
    Observable<Result<ArrayList<ContactsInfo>>> customerContacts(
            @Query("filter") String filter,
            @Query("createBy") String createBy,
            @Query("customerId") String customerId,
            @Query("pi") int pi,
            @Query("ps") int ps);

    //增加客户联系人信息
    @POST("api/customer-contacts")
    Observable<Result> addCustomerContacts(
            @Body ContactsInfo contactsInfo);

    //更新客户联系人信息
    @PUT("api/customer-contacts")
    Observable<Result> updateCustomerContacts(
            @Body ContactsInfo contactsInfo);

    //人力成本计算
    @GET("api/avgCostOfTeam")
    Observable<Result<ArrayList<AvgCostOfTeamInfo>>> avgCostOfTeam(
            @Query("startDate") String startDate,
            @Query("endDate") String endDate);
}
