/*
 * Each subclass passes its binding's inflate function to the constructor. That function runs in
 * onCreate, so binding stays null until super.onCreate returns. Coroutines launched on the
 * activity run on the main dispatcher under one job. onDestroy cancels that job and drops
 * HandlerAction messages tokened with this activity.
 */
package com.selredex.app.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.selredex.app.view.action.HandlerAction;
import com.tencent.mmkv.MMKV;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

/**
 * Base screen: inflates the view binding as content view, runs coroutines on the main dispatcher
 * until the screen is destroyed (its HandlerAction posts too), and hands out the MMKV store.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity implements CoroutineScope {
    private final Function1<LayoutInflater, T> inflate;
    /**
     * A job with no parent, so cancelling it stops only this screen's coroutines.
     */
    private final CompletableJob job = JobKt.Job(null);
    protected T binding;

    public BaseActivity(Function1<LayoutInflater, T> inflate) {
        this.inflate = inflate;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before touching binding.
        binding = inflate.invoke(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, so pending coroutines stop before the views go away.
        job.cancel(null);
        // Only callbacks posted with this activity as their token are removed.
        HandlerAction.HANDLER.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        // Each launch inherits the job, so onDestroy cancels it even after it switches dispatcher.
        return Dispatchers.getMain().plus(job);
    }

    public T getBinding() {
        return binding;
    }

    /**
     * Returns the default MMKV instance, which needs MMKV.initialize to have run first, as
     * App.onCreate does.
     */
    public MMKV getKv() {
        return MMKV.defaultMMKV();
    }
}
