/*
 * Turns an annotated interface into a dynamic proxy in which each method call returns an OkGo
 * request built from annotations. Each call gets a fresh ServiceBuilder, filled in order from the
 * static base URL, the interface annotations, the method annotations and then the annotated
 * arguments, so later sources overwrite earlier settings such as the base URL. Each call reads the
 * static base URL at that moment, so setBaseUrl should run before calls are made. The proxy does
 * not send anything; it returns what build produces.
 */
package com.dalvanix.okgogo;

import com.dalvanix.okgogo.annotation.Base64Param;
import com.dalvanix.okgogo.annotation.BaseURL;
import com.dalvanix.okgogo.annotation.CacheMode;
import com.dalvanix.okgogo.annotation.File;
import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.Headers;
import com.dalvanix.okgogo.annotation.MD5Param;
import com.dalvanix.okgogo.annotation.MaxRetryTimes;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Path;
import com.dalvanix.okgogo.annotation.Post;
import com.dalvanix.okgogo.annotation.Tag;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class OKGoClient {
    /**
     * The default request tag, which is the class's simple name.
     */
    public static final String DEFAULT_TAG = OKGoClient.class.getSimpleName();
    /**
     * Shared by every proxy. A null value leaves the builder's empty base URL in place, because
     * setBaseUrl ignores null.
     */
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(final Class<T> service) {
        if (service == null) {
            throw new IllegalArgumentException("API declarations is null.");
        }
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Prevent API interfaces from extending other interfaces.
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }

        // The unchecked cast holds, because the proxy implements exactly the service interface.
        return (T)
                Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
                                // A new builder is made per call, so no setting carries over from
                                // one call to the next.
                                ServiceBuilder builder = new ServiceBuilder();
                                // 设置默认Url
                                builder.setBaseUrl(baseUrl);
                                // 解析接口中的注解
                                parseInterfaceAnnotations(builder, service);
                                // 解析Method的相关注解
                                parseMethodAnnotations(builder, method);
                                // 解析Parameter的相关注解
                                parseParameterAnnotations(builder, method, args);
                                // The proxy hands back an OkGo Request, so each interface method
                                // needs a return type that this Request can be cast to.
                                return builder.build();
                            }
                        });
    }

    /**
     * Applies the class-level BaseURL and Headers annotations; any other annotation on the
     * interface is ignored.
     */
    private static void parseInterfaceAnnotations(ServiceBuilder builder, Class<?> clazz) {
        Annotation[] annotations = clazz.getAnnotations();

        if (annotations == null || annotations.length == 0) {
            return;
        }

        // Headers are appended, so interface headers and method headers both reach the request,
        // with the interface ones first.
        for (Annotation annotation : annotations) {
            if (annotation instanceof BaseURL) {
                builder.setBaseUrl(((BaseURL) annotation).value());
            } else if (annotation instanceof Headers) {
                String[] headers = ((Headers) annotation).value();
                for (String header : headers) {
                    builder.addHeader(header);
                }
            }
        }
    }

    /**
     * 解析Method的相关注解，包括 @BaseURL @Headers @MaxRetryTimes @Tag @Get @Post
     */
    private static void parseMethodAnnotations(ServiceBuilder builder, java.lang.reflect.Method method) {
        Annotation[] annotations = method.getAnnotations();

        if (annotations == null || annotations.length == 0) {
            return;
        }

        // BaseURL and Headers are handled as on the interface but run afterwards, so a method's
        // BaseURL wins. Get and Post each set both the verb and the path, and if both are present,
        // the later one in getAnnotations order wins.
        for (Annotation annotation : annotations) {
            if (annotation instanceof BaseURL) {
                builder.setBaseUrl(((BaseURL) annotation).value());
            } else if (annotation instanceof Headers) {
                String[] headers = ((Headers) annotation).value();
                for (String header : headers) {
                    builder.addHeader(header);
                }
            } else if (annotation instanceof MaxRetryTimes) {
                builder.setMaxRetryTimes(((MaxRetryTimes) annotation).value());
            } else if (annotation instanceof Tag) {
                builder.setTag(((Tag) annotation).value());
            } else if (annotation instanceof Get) {
                // The enum is written out in full because the parameter named method is a
                // reflection Method.
                builder.setMethod(com.dalvanix.okgogo.Method.GET);
                builder.setPath(((Get) annotation).value());
            } else if (annotation instanceof Post) {
                builder.setMethod(com.dalvanix.okgogo.Method.POST);
                builder.setPath(((Post) annotation).value());
            }
        }
    }

    /**
     * 解析Parameter的相关注解，包括 @Param @MD5Param @Base64Param @File @Path @CacheMode
     */
    private static void parseParameterAnnotations(ServiceBuilder builder, java.lang.reflect.Method method, Object... args) {
        // A method with no arguments has nothing to bind.
        if (args == null || args.length == 0) {
            return;
        }

        Annotation[][] parameterAnnotationsArray = method.getParameterAnnotations();

        if (parameterAnnotationsArray == null || parameterAnnotationsArray.length == 0) {
            return;
        }

        // 需要忽略空的数组，最终才能保证与参数列表一一对应，从而实现数据的转换
        int count = parameterAnnotationsArray.length;
        // Index i is parameter i and also args[i].
        for (int i = 0; i < count; i++) {
            Annotation[] annotations = parameterAnnotationsArray[i];

            // Unannotated parameters are skipped but i still advances, which keeps args[i] aligned
            // with its annotations.
            if (annotations == null || annotations.length == 0) {
                continue;
            }

            for (Annotation annotation : annotations) {
                if (annotation instanceof Param) {
                    // A null argument adds no parameter. Other values go through toString, so an
                    // Integer 5 is sent as "5".
                    Object value = args[i];
                    if (value != null) {
                        // encode takes effect only for GET, which works here because method
                        // annotations, and so the verb, were applied before any argument.
                        builder.addParam(((Param) annotation).value(),
                                value.toString(), ((Param) annotation).encode());
                    }
                } else if (annotation instanceof MD5Param) {
                    Object value = args[i];
                    if (value != null) {
                        // The string form is passed through EncodeUtil.md5 before it is added;
                        // Base64Param below does the same with EncodeUtil.base64.
                        builder.addParam(((MD5Param) annotation).value(), EncodeUtil.md5(value.toString()));
                    }
                } else if (annotation instanceof Base64Param) {
                    Object value = args[i];
                    if (value != null) {
                        builder.addParam(((Base64Param) annotation).value(), EncodeUtil.base64(value.toString()));
                    }
                } else if (annotation instanceof File) {
                    Object value = args[i];
                    // Values that are not a java.io.File add nothing, and on a GET method addParam
                    // throws IllegalArgumentException.
                    if (value != null && value instanceof java.io.File) {
                        builder.addParam(((File) annotation).value(), (java.io.File) args[i]);
                    }
                } else if (annotation instanceof Path) {
                    Object value = args[i];
                    // A null argument still replaces the placeholder, with an empty string, so a
                    // path "user/{id}" with null becomes "user/".
                    if (value == null) {
                        builder.addPathReplacer(((Path) annotation).value(), "");
                    } else {
                        builder.addPathReplacer(((Path) annotation).value(), args[i].toString());
                    }
                } else if (annotation instanceof CacheMode) {
                    // The argument value is unused; the cache mode comes from the annotation
                    // itself.
                    builder.setCacheMode(((CacheMode) annotation).value());
                }
            }
        }
    }

}
