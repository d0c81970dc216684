package com.obteto.sdk.web

import com.obteto.protocol.ble.c001.listener.StepChangeListener

/**
 * Every member returns Unit, so the get, have, is and req calls give back no value here; any
 * answer has to reach the caller by some other path.
 */
interface PmpdSdkBridgeService {
    /**
     * 绑定用户
     */
    fun bindSdkUser(unique: String)

    /**
     * 解绑用户
     */
    fun clearBindSdkUser()

    /**
     * 搜索设备
     */
    fun startSearchDevice()

    /**
     * 连接设备
     */
    fun connectDevice(address: String)

    /**
     * 断开连接
     */
    fun disconnectDevice()

    /**
     * 停止搜索设备
     */
    fun stopSearchDevice()

    /**
     * 授权
     */
    fun authorization(mandatory: Boolean)

    /**
     * 移除授权
     */
    fun removeDeviceAuthState()

    /**
     * 是否授权
     */
    fun isAuthorized()

    /**
     * 手表电池电量
     */
    fun reqElectricity()

    /**
     * 获取手表固件版本
     */
    fun getFirmwareVersion()

    /**
     * 获取设备蓝牙名
     */
    fun getDeviceName()

    /**
     * 设置设备蓝牙名
     */
    fun setDeviceName(name: String)

    /**
     * 获取设备编号
     */
    fun getDeviceSNCode()

    fun getSmallCount()

    /**
     * 设备是否支持紫外线
     */
    fun haveUV()

    /**
     * 获取当前设备编号
     */
    fun getDeviceNumber()

    /**
     * 获取设备OTA
     */
    fun getOTAType()

    /**
     * 是否有 设备副表盘
     */
    fun haveSecondHand()

    /**
     * 检测是否有心率功能
     */
    fun haveHeartRate()

    /**
     * 检测手表是否支持语言和设置
     */
    fun haveLanguageAndTime()

    /**
     * 检测手表是否支持睡眠
     */
    fun haveSleepData()

    /**
     * 检测手表是否支持消息推送详情
     */
    fun haveMessageDetails()

    /**
     * 检测设备是否支持 有蓝牙断开提醒
     */
    fun haveWatchbandWarn()

    /**
     * 检测是否有天气功能
     */
    fun haveWeather()

    /**
     * 检测是否有海拔校准功能
     */
    fun haveAltitudeCalibration()

    /**
     * 检测是否有血压校准功能
     */
    fun haveBloodPressureCalibration()


    /**
     * 进入对时模式
     */
    fun enterTimeCorrectionMode(into: Boolean)

    /**
     * 对时心跳包
     */
    fun timeHeartbeat()

    /**
     * 单个效验数据
     * @param position
     */
    fun setMcuTime(position: Int, timeStream: Long)

    /**
     * 单个效验数据
     * @param position
     */
    fun setTimePosition(position: Int, hour: Int, min: Int, sec: Int)

    /**
     * 单个效验数据
     * @param position
     */
    fun setTimePositionSmall(position: Int, value: Int)

    /**
     * 进入拍照模式
     * @param enter
     */
    fun enterCameraMode(enter: Boolean)

    /**
     * 拍照心跳包
     */
    fun cameraHeartbeat()

    /**
     * 拍照
     */
    fun takePhoto()

    /**
     * 获取单组闹钟
     * @param position
     */
    fun getAlarmSetting(position: Int)

    /**
     * 设置单组闹钟
     * @param position
     */
    fun setAlarmSetting(position: Int, alarmTime: Int, isOpen: Boolean, repeatTime: Int)

    /**
     * 获取久坐开关
     */
    fun getLongSitSwitch()

    /**
     * 设置久坐开关
     */
    fun setLongSitSwitch(status: Boolean)

    /**
     * 设置久坐提醒时间段
     */
    fun setLongSitStatus(
            startTime: Int,
            endTime: Int,
            noDisturbStartTime: Int,
            noDisturbEndTime: Int,
            alertInterval: Int
    )

    /**
     * 获取久坐提醒时间段
     */
    fun getLongSitStatus()

    /**
     * 请求是否要读通知
     */
    fun getReadNotifyBarPermission()

    /**
     * Takes all switch states as one Long, while setNotifySwitch2 takes one String per app; the
     * two are separate entry points with different parameter shapes.
     */
    fun setNotifySwitch(position: Long)

    /**
     * All nineteen parameters are String, so swapping two of them still compiles; pass them by
     * name so each value stays with its own app.
     */
    fun setNotifySwitch2(
            qq: String,
            weChat: String,
            skype: String,
            weibo: String,
            facebook: String,
            twitter: String,
            whatsapp: String,
            line: String,
            call: String,
            message: String,
            missCall: String,
            calendar: String,
            email: String,
            contact: String,
            tim: String,
            taobao: String,
            jd: String,
            dingding: String,
            instagram: String
    )

    /**
     * 获取通知开关
     */
    fun getNotifySwitchStatus()

    /**
     * 获取是否勿扰
     */
    fun getNotDisturbSwitch()

    /**
     * 设置是否勿扰
     */
    fun setNotDisturbSwitch(isOpen: Boolean)

    /**
     * 获取勿扰模式
     */
    fun getNotDisturbStatus()

    /**
     * 设置勿扰模式
     * @param startDate
     * @param endDate
     */
    fun setNotDisturbStatus(startDate: Long, endDate: Long, isOpen: Boolean)

    /**
     * 获取手表时间
     */
    fun getWatchTime()

    /**
     * 设置手表时间
     * @param timeZoneID
     * @param date
     */
    fun setWatchTime(timeZoneID: String, date: Long)

    /**
     * 提醒断开连接设置
     * @param remind
     */
    fun setDisConnectRemind(remind: Boolean)

    /**
     * 获取提醒断开连接设置
     */
    fun getDisConnectStatus()

    /**
     * 请求紫外线强度
     */
    fun reqUVLevel()

    /**
     * 查询当前语言和时间制式
     */
    fun getLanguageAndTime()

    /**
     * 设置手表语言
     * @param language : 语言编号
     * @param time: 12或24小时制
     */
    fun setLanguageAndTime(language: Int, time: Int)

    /**
     * 设置G/PS/Mode
     * @param watchMode
     */
    fun setGModeAndPSMode(watchMode: Int)

    /**
     * 进入运动场景
     * @param enter  true 开启运动场景  false 关闭运动场景
     */
    fun enterSportScenes(enter: Boolean)

    /**
     * 设置步数变化监听
     * @param stepChangeListener
     */
    fun setStepChangeListener(stepChangeListener: StepChangeListener)

    /**
     * 手动获取当天步数等信息
     */
    fun reqOnDayStep()

    /**
     * 设置手表运动目标达成
     *  @param steps
     */
    fun setSportGoal(steps: Int)

    /**
     * 读取手表运动目标达成
     * 读取运动目标的步数
     */
    fun getSportGoal()

    /**
     * 分析数据接口
     * @param userId
     * @param startDate
     * @param endDate
     */
    fun reqStepsAnalsysData(
            userId: Long,
            startDate: Long,
            endDate: Long,
            height: Double,
            weight: Double,
            steps: Int
    )

    /**
     * 运动数据传输完成请求数据接收
     */
    fun dataTransport(visitorId: Long, userid: Long)

    /**
     * 手动获取睡眠数据
     */
    fun reqDaySleepAnalsysData(time: Long)

    /**
     * 获取一段时间的睡眠数据
     * @param startDate
     * @param endDate
     */
    fun reqSleepAnalsysData(startDate: Long, endDate: Long)

    /**
     * 设置用户的身体信息, 用于卡路里计算
     * @param height
     * @param weight
     * @param age
     */
    fun setPersonalMsg(height: Int, weight: Int, age: Int, gender: Int)

    /**
     * 设置自动测量血压时间段
     * @param startHour
     * @param startMinute
     * @param endHour
     * @param endMinute
     */
    fun setAutoTestBPTime(
            startHour: Int,
            startMinute: Int,
            endHour: Int,
            endMinute: Int,
            aswitch: Boolean
    )

    /**
     * 读取自动测量血压时间段
     */
    fun getAutoTestBPTime()

    /**
     * 获取血压校准状态
     */
    fun getBPCalibrationStatus()

    /**
     * 血压校准
     * @param start
     * @param highP 收缩压
     * @param lowP 舒张压
     */
    fun setBPCalibration(start: Int, highP: Int, lowP: Int)

    /**
     * 设备进入血压测量场景
     * @param enter
     */
    fun enterBPMeasureScene(enter: Boolean)

    /**
     * 血压测量心跳包
     */
    fun setBPHeartPackage()

    /**
     * 查询某天的心率分析数据
     * @param time 需要查询的时间
     * @param age 年龄
     */
    fun queryHRDayAnalysisData(time: Long, age: Int)

    /**
     * 查询周心率分析数据
     * @param time 需要查询的时间
     * @param age 年龄
     */
    fun queryHRWeekAnalysisData(time: Int, age: Int)

    /**
     * time is an Int here, while queryHRDayAnalysisData takes a Long; Int tops out at
     * 2,147,483,647, so a millisecond epoch value does not fit.
     */
    fun queryHRMonthAnalysisData(time: Int, age: Int)

    /**
     * startTime and endTime share that Int limit, and the signature does not require startTime to
     * come before endTime.
     */
    fun queryHRPeriodAnalysisData(startTime: Int, endTime: Int, age: Int)

    /**
     * No other member here refers to this one, and the interface does not block calls made after
     * it.
     */
    fun onDestroy()
}
