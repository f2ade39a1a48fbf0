package com.symevio.api.network;

import com.symevio.base.parse.collections.ArchiveCollection;
import com.symevio.base.parse.collections.ChannelsCollection;
import com.symevio.base.parse.collections.GroupsList;
import com.symevio.base.parse.collections.MonsterChannelsCollection;
import com.symevio.base.parse.collections.ProgramGuideCollection;
import com.symevio.base.parse.collections.SchedulesCollection;
import com.symevio.base.parse.collections.SearchChannelsCollection;
import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.parse.collections.SettingsSend;
import com.symevio.base.parse.elements.AccessElement;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.base.parse.elements.ChannelFavoriteElement;
import com.symevio.base.parse.elements.LiveDateResponse;
import com.symevio.base.parse.elements.LogoutResponse;
import com.symevio.base.parse.elements.TrialPeriodElement;
import com.symevio.base.parse.elements.UrlElement;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface SovokApi {

    // Авторизация
    @GET("/v2.3/json/login")
    Observable<AuthElement> getLogin(
            @Query("login") String login,
            @Query("pass") String pass,
            @Query("uuid") String uuid,
            @Query("akey") String akey);

    // Выход
    @GET("/v2.3/json/logout")
    Observable<LogoutResponse> getLogout();

    // Ссылка на прямой эфир канала
    @GET("/v2.3/json/get_url")
    Observable<UrlElement> getLiveUrl(
            @Query("cid") int cid);

    // Ссылка на прямой эфир канала с кодом защиты
    @GET("/v2.3/json/get_url")
    Observable<UrlElement> getProtectedLiveUrl(
            @Query("cid") int cid,
            @Query("protect_code") String protectParam);

    // Данные аккаунта
    @GET("/v2.3/json/account")
    Observable<AuthElement> getProfile();

    // Набор списков каналов
    @GET("/v2.3/json/group_list")
    Observable<GroupsList> getChannelsGroups();

    // Список самих каналов принадлежащих определенной группе
    @GET("/v2.3/json/channel_list3")
    Observable<ChannelsCollection> getChannelsByGroup(
            @Query("gid") int gid);

    // Получение информации о канале
    @GET("/v2.3/json/get_channel")
    Observable<ChannelsCollection> getChannelInfo(
            @Query("cid") int cid);

    // Список всех каналов, включая избранные
    @GET("/v2.3/json/channel_list?show_favorites=1")
    Observable<MonsterChannelsCollection> getAllChannels();

    // Установка/Удаление канала в список любимых (favorite)
    @GET("/v2.3/json/favorites_set")
    Observable<ChannelFavoriteElement> getFavoriteSetter(
            @Query("cid") int id);

    // Программа передач канала на день (EPG)
    @GET("/v2.3/json/epg?showLive")
    Observable<SchedulesCollection> getEPG(
            @Query("cid") int cid,
            @Query("day") String day);

    // Датчик доступности архива и времени начала архива
    @GET("/v2.3/json/live_date")
    Observable<LiveDateResponse> getLiveDate(
            @Query("cid") int cid);

    // Сетевой запрос с информацией об окончании тестового периода
    @GET("/v2.3/json/get_test_time")
    Observable<TrialPeriodElement> getTrialPeriod(
            @Query("akey") String akey);

    // Отправка запроса на получение тестового доступа
    @GET("/v2.3/json/get_test")
    Observable<AccessElement> getTrialAccess(
            @Query("akey") String akey,
            @Query("key") String key,
            @Query("time") String time,
            @Query("uuid") String uuid);

    //Поиск каналов
    @GET("/v2.3/json/channel_query")
    Observable<SearchChannelsCollection> findChannels(
            @Query("name_filter") String find);

    // Программа передач канала от заданного времени
    @GET("/v2.3/json/epg4")
    Observable<ProgramGuideCollection> getNextProgram(
            @Query("cid") int cid,
            @Query("time") long time);

    // Ссылка на архив
    @GET("/v2.3/json/archive_next")
    Observable<ArchiveCollection> getArchiveUrl(
            @Query("cid") int cid,
            @Query("time") long time);

    // Ссылка на архив с кодом защиты
    @GET("/v2.3/json/archive_next")
    Observable<ArchiveCollection> getProtectedArchiveUrl(
            @Query("cid") int cid,
            @Query("time") long time,
            @Query("protect_code") String protectParam);

    // Запрос настроек
    @GET("/v2.3/json/settings2")
    Observable<SettingsCollection> getSettings();

    // Изменение часового пояса
    @GET("/v2.3/json/settings_set")
    Observable<SettingsSend> getSettingsSendTimeZone(
            @Query("timezone") String timezoneShift);

    // Изменение пин-кода
    @GET("/v2.3/json/settings_set")
    Observable<SettingsSend> getSettingsSendPin1(
            @Query("pin1") String pin,
            @Query("pin2") String pin2);

    // Изменение стримера
    @GET("/v2.3/json/settings_set")
    Observable<SettingsSend> getSettingsSendStreamer(
            @Query("streamer") int streamerValue);

    // Изменение деинтерлейса
    @GET("/v2.3/json/settings_set")
    Observable<SettingsSend> getSettingsSendDeinterlace(
            @Query("deinterlace") String deinterlaceValue);

    // Буфер, стример и деинтерлейс одним запросом
    @GET("/v2.3/json/settings_set")
    Observable<SettingsSend> getSettingsSendTuner(
            @Query("buffer") int buffer,
            @Query("streamer") int streamer,
            @Query("deinterlace") String deinterlace);

}
