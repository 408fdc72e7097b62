package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import java.util.List;

public interface MyTodoListInteractor extends Interactor {

    void init();

    void retrieveTodoList(Interactor.Callback<List<AbsTodo>> callback);

    void retrieveCreateByMeTodoList(Interactor.Callback<List<AbsTodo>> callback);

}
