/*
 * Lets the view-model provider build CreateOrUpdateDoctorViewModel with a server ID, which a
 * no-argument factory cannot pass. create ignores the requested class and always returns that view
 * model.
 */
package com.ralrizo.vibrasenset.ui.doctor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CreateOrUpdateDoctorViewModelFactory implements ViewModelProvider.Factory {
    private String serverId;

    public CreateOrUpdateDoctorViewModelFactory(String serverId) {
        this.serverId = serverId;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new CreateOrUpdateDoctorViewModel(serverId);
    }
}
