/*
 * Creates a TestReportViewModel from the screen model that this factory was given, since that view
 * model has no no-argument constructor.
 */
package com.ralrizo.vibrasenset.ui.test_report;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;

public class TestReportViewModelFactory implements ViewModelProvider.Factory {

    private TestReportScreenCreationModel screenCreationModel;

    public TestReportViewModelFactory(TestReportScreenCreationModel screenCreationModel) {
        this.screenCreationModel = screenCreationModel;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The unchecked cast returns a TestReportViewModel whatever modelClass is asked for.
        return (T) new TestReportViewModel(screenCreationModel);
    }
}
