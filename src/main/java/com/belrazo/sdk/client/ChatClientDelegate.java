package com.belrazo.sdk.client;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

/**
 * What a linked client can do: it makes the repos and controllers of chats, todos, files,
 * contacts and meets for the signed-in user.
 */
public interface ChatClientDelegate {

    MyProfile getMyProfile();

    ChatRepo createChatRepo();

    MeetRepo createMeetRepo();

    CategoryRepo createCategoryRepo();

    UserRepo createUserRepo();

    MyTodoRepo createMyTodoRepo();

    TodoRepo createTodoRepo(Chat chat);

    FileRepo createFileRepo(Chat chat);

    FolderRepo createFolderRepo(Chat chat);

    SignFileRepo createSignFileRepo(Chat chat);

    ChatController createChatController(Chat chat);

    TodoController createTodoController(Todo todo);

    MyTodosController createMyTodosController();

    MentionsController createMentionsController();

    MyFavoritesController createMyFavoritesController();

    GlobalSearchController createGlobalSearchController();

    NotificationManager getNotificationManager();

    AppearanceManager getAppearanceManager();
}
