package com.evrizo.engine.sdk.conference;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

import java.util.List;

public interface ConferenceService {

    AsyncTransaction<Conference> createConference(Conference conference, AsyncCompletion<Conference> completion);

    AsyncTransaction<Conference> getConference(String conferenceId, AsyncCompletion<Conference> completion);

    AsyncTransaction<List<Conference>> getConferences(AsyncCompletion<List<Conference>> completion);

    AsyncTransaction<Conference> updateConference(Conference conference, AsyncCompletion<Conference> completion);

    AsyncTransaction<Void> deleteConference(String conferenceId, AsyncCompletion<Void> completion);

    AsyncTransaction joinConference(String conferenceId, AnswerPlace answerPlace, AsyncCompletion<Void> completion);

    AsyncTransaction joinConference(String conferenceId, String number, AsyncCompletion<Void> completion);
}
