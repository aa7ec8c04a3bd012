package com.dalvanix.okgogo;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Callback that turns the response body (JSON) into T, the type argument that the concrete
 * subclass gives, e.g. BasicResult&lt;User&gt;.
 */
public abstract class JsonCallBack<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        String body = response.body().string();
        return JSON.parseObject(body, resultType());
    }

    /**
     * Walks up from the concrete class to JsonCallBack, following type variables, to find T.
     */
    private Type resultType() {
        Map<TypeVariable<?>, Type> variables = new HashMap<>();
        Class<?> clazz = getClass();
        while (clazz != JsonCallBack.class) {
            Type superType = clazz.getGenericSuperclass();
            Class<?> superClass = clazz.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] parameters = superClass.getTypeParameters();
                for (int i = 0; i < parameters.length; i++) {
                    Type argument = arguments[i];
                    variables.put(parameters[i], variables.containsKey(argument) ? variables.get(argument) : argument);
                }
            }
            clazz = superClass;
        }
        return variables.get(JsonCallBack.class.getTypeParameters()[0]);
    }
}
